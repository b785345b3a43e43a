/*
 * Keeps every DungeonInstance of the dungeon level in one SavedData entry, along with a bit set of
 * occupied slots and a counter for instance ids. get loads this entry from the level's data
 * storage or creates an empty one. Each mutating method calls setDirty so the game writes it back.
 * Ids and slots are handed out separately from addInstance, and removeInstance releases the slot
 * of the instance it drops.
 */
package com.telvaria.dungeon.dungeon;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Registre persistant des donjons en cours, des slots occupés et du prochain identifiant.
 */
public class DungeonSavedData extends SavedData {
    private static final String NAME = "telvaria_dungeon_dungeons";

    /**
     * Keyed by instance id; insertion order is kept, so save writes instances in the order they
     * were added.
     */
    private final Map<Integer, DungeonInstance> instances = new LinkedHashMap<>();
    private final BitSet usedSlots = new BitSet();
    private int nextInstanceId = 1;

    public static DungeonSavedData get(ServerLevel dungeonLevel) {
        return dungeonLevel.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DungeonSavedData::new, DungeonSavedData::load),
                NAME);
    }

    public Collection<DungeonInstance> getInstances() {
        // A copy, so callers can call removeInstance while looping over the result.
        return new ArrayList<>(instances.values());
    }

    public DungeonInstance getInstance(int id) {
        return instances.get(id);
    }

    public DungeonInstance findInstanceFor(UUID playerId) {
        // Linear scan returning the first instance, in insertion order, whose player set holds the
        // UUID, or null if none does.
        for (DungeonInstance instance : instances.values()) {
            if (instance.getPlayers().contains(playerId)) {
                return instance;
            }
        }
        return null;
    }

    public DungeonInstance findInstanceWithPokemon(UUID pokemonId) {
        for (DungeonInstance instance : instances.values()) {
            if (instance.getMobs().contains(pokemonId) || instance.getBosses().contains(pokemonId)) {
                return instance;
            }
        }
        return null;
    }

    public int allocateSlot() {
        // Lowest free index, so freed slots are reused first: with slots 0, 1 and 3 taken, this
        // returns 2.
        int slot = usedSlots.nextClearBit(0);
        usedSlots.set(slot);
        setDirty();
        return slot;
    }

    public void freeSlot(int slot) {
        usedSlots.clear(slot);
        setDirty();
    }

    public int nextInstanceId() {
        // Returns the current value, then advances the counter, so ids are not reused after
        // removal.
        int id = nextInstanceId++;
        setDirty();
        return id;
    }

    public void addInstance(DungeonInstance instance) {
        instances.put(instance.getId(), instance);
        setDirty();
    }

    public void removeInstance(int id) {
        DungeonInstance removed = instances.remove(id);
        if (removed != null) {
            freeSlot(removed.getSlot());
        }
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag instanceList = new ListTag();
        for (DungeonInstance instance : instances.values()) {
            instanceList.add(instance.save());
        }
        tag.put("Instances", instanceList);
        tag.putInt("NextId", nextInstanceId);
        tag.putLongArray("UsedSlots", usedSlots.toLongArray());
        return tag;
    }

    private static DungeonSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        DungeonSavedData data = new DungeonSavedData();
        ListTag instanceList = tag.getList("Instances", Tag.TAG_COMPOUND);
        for (int i = 0; i < instanceList.size(); i++) {
            DungeonInstance instance = DungeonInstance.load(instanceList.getCompound(i));
            data.instances.put(instance.getId(), instance);
        }
        // Clamped to at least 1, so a missing NextId, read as 0, still starts ids at 1.
        data.nextInstanceId = Math.max(1, tag.getInt("NextId"));
        // Occupied slots come from the saved bit words as stored, not rebuilt from the loaded
        // instances.
        data.usedSlots.or(BitSet.valueOf(tag.getLongArray("UsedSlots")));
        return data;
    }
}
