// Stand-in for Minecraft (net.minecraft.nbt.IntArrayTag): an int[] value.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
	private final int[] data;

	public IntArrayTag(int[] data) { this.data = data; }

	public int[] getAsIntArray() { return data; }
	public int size() { return data.length; }
	@Override public byte getId() { return TAG_INT_ARRAY; }
	@Override public Tag copy() { return new IntArrayTag(data.clone()); }
	@Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }
	/**
	 * Elements are split by a comma and a space, as in [I;1, 2]; Minecraft prints [I;1,2].
	 */
	@Override public String toString() { return "[I;" + Arrays.toString(data).substring(1); }
}
