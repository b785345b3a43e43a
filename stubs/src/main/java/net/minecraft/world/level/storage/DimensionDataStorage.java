// Stand-in for Minecraft's DimensionDataStorage (net.minecraft.world.level.storage.DimensionDataStorage): a level's saved data by name.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new LinkedHashMap<>();
	private final Map<String, CompoundTag> unread = new HashMap<>();
	private final HolderLookup.Provider registries;

	public DimensionDataStorage(HolderLookup.Provider registries) {
		this.registries = registries;
	}

	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		@SuppressWarnings("unchecked")
		T data = (T) cache.get(name);
		if (data == null) {
			CompoundTag tag = unread.remove(name);
			data = tag != null ? factory.deserializer().apply(tag, registries) : factory.constructor().get();
			cache.put(name, data);
		}
		return data;
	}

	public void set(String name, SavedData data) {
		cache.put(name, data);
	}

	/**
	 * Writes every cached entry, dirty or not, plus the unread tags into one compound, whereas
	 * Minecraft writes each dirty entry to its own file.
	 */
	public CompoundTag save() {
		CompoundTag out = new CompoundTag();
		unread.forEach((name, tag) -> out.put(name, tag.copy()));
		cache.forEach((name, data) -> {
			out.put(name, data.save(new CompoundTag(), registries));
			data.setDirty(false);
		});
		return out;
	}

	public void load(CompoundTag tag) {
		cache.clear();
		unread.clear();
		for (String name : tag.getAllKeys()) unread.put(name, tag.getCompound(name));
	}
}
