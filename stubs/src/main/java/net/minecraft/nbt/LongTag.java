// Stand-in for Minecraft (net.minecraft.nbt.LongTag): a long value.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
	/**
	 * Always makes a new tag; Minecraft reuses cached tags for small values.
	 */
	public static LongTag valueOf(long v) { return new LongTag(v); }
	@Override public byte getId() { return TAG_LONG; }
	@Override public Number getAsNumber() { return value; }
	@Override public String toString() { return value + "L"; }
}
