// Stand-in for Minecraft (net.minecraft.nbt.IntTag): an int value.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
	public static IntTag valueOf(int v) { return new IntTag(v); }
	@Override public byte getId() { return TAG_INT; }
	@Override public Number getAsNumber() { return value; }
	@Override public String toString() { return value + ""; }
}
