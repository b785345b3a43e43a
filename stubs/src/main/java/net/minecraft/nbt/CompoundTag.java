// Stand-in for Minecraft (net.minecraft.nbt.CompoundTag): string-keyed tag map.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
	/**
	 * Keys stay in insertion order here; Minecraft's CompoundTag keeps its tags in a HashMap, so
	 * its key order is not insertion order.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	@Override public byte getId() { return TAG_COMPOUND; }

	@Override public CompoundTag copy() {
		CompoundTag c = new CompoundTag();
		tags.forEach((k, v) -> c.tags.put(k, v.copy()));
		return c;
	}

	public Tag put(String key, Tag tag) { return tags.put(key, Objects.requireNonNull(tag, "Invalid null NBT value with key " + key)); }
	public void putBoolean(String key, boolean v) { put(key, ByteTag.valueOf(v)); }
	public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }
	public void putLong(String key, long v) { put(key, LongTag.valueOf(v)); }
	public void putFloat(String key, float v) { put(key, FloatTag.valueOf(v)); }
	public void putDouble(String key, double v) { put(key, DoubleTag.valueOf(v)); }
	public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
	public void putIntArray(String key, int[] v) { put(key, new IntArrayTag(v)); }
	public void putLongArray(String key, long[] v) { put(key, new LongArrayTag(v)); }
	public void putUUID(String key, UUID id) { put(key, NbtUtils.createUUID(id)); }

	public Tag get(String key) { return tags.get(key); }
	public Set<String> getAllKeys() { return tags.keySet(); }
	public int size() { return tags.size(); }
	public boolean isEmpty() { return tags.isEmpty(); }
	public void remove(String key) { tags.remove(key); }
	public boolean contains(String key) { return tags.containsKey(key); }

	public boolean contains(String key, int type) {
		int t = tags.containsKey(key) ? tags.get(key).getId() : TAG_END;
		return t == type || type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE;
	}

	public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag a && a.size() == 4; }
	public UUID getUUID(String key) { return NbtUtils.loadUUID(get(key)); }

	private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : ByteTag.ZERO; }
	public byte getByte(String key) { return num(key).getAsByte(); }
	public boolean getBoolean(String key) { return getByte(key) != 0; }
	public int getInt(String key) { return num(key).getAsInt(); }
	public long getLong(String key) { return num(key).getAsLong(); }
	public float getFloat(String key) { return num(key).getAsFloat(); }
	public double getDouble(String key) { return num(key).getAsDouble(); }
	public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
	public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
	public long[] getLongArray(String key) { return tags.get(key) instanceof LongArrayTag a ? a.getAsLongArray() : new long[0]; }
	public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

	public ListTag getList(String key, int type) {
		if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
		return new ListTag();
	}

	@Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
	@Override public int hashCode() { return tags.hashCode(); }

	/**
	 * Prints the map's own form, such as {a=1, b="x"}, not Minecraft's SNBT form {a:1,b:"x"}.
	 */
	@Override public String toString() { return tags.toString(); }
}
