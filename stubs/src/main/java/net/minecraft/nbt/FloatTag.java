// Stand-in for Minecraft (net.minecraft.nbt.FloatTag): a float value.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
	/**
	 * Always makes a new tag; Minecraft shares one tag for 0.0F.
	 */
	public static FloatTag valueOf(float v) { return new FloatTag(v); }
	@Override public byte getId() { return TAG_FLOAT; }
	@Override public Number getAsNumber() { return value; }
	@Override public String toString() { return value + "f"; }
}
