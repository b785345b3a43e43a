// Stand-in for Minecraft (net.minecraft.nbt.LongArrayTag): a long[] value.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
	private final long[] data;

	public LongArrayTag(long[] data) { this.data = data; }

	public long[] getAsLongArray() { return data; }
	public int size() { return data.length; }
	@Override public byte getId() { return TAG_LONG_ARRAY; }
	@Override public Tag copy() { return new LongArrayTag(data.clone()); }
	@Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }
	/**
	 * Prints [L;1, 2]; Minecraft prints [L;1L,2L], with an L after each element and no spaces.
	 */
	@Override public String toString() { return "[L;" + Arrays.toString(data).substring(1); }
}
