// Stand-in for Minecraft (net.minecraft.nbt.DoubleTag): a double value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
	/**
	 * Always makes a new tag; Minecraft shares one tag for 0.0.
	 */
	public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
	@Override public byte getId() { return TAG_DOUBLE; }
	@Override public Number getAsNumber() { return value; }
	@Override public String toString() { return value + "d"; }
}
