// Stand-in for Minecraft (net.minecraft.nbt.ShortTag): a short value.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
	/**
	 * Always makes a new tag; Minecraft reuses cached tags for small values.
	 */
	public static ShortTag valueOf(short v) { return new ShortTag(v); }
	@Override public byte getId() { return TAG_SHORT; }
	@Override public Number getAsNumber() { return value; }
	@Override public String toString() { return value + "s"; }
}
