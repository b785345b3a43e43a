// Stand-in for Minecraft (net.minecraft.nbt.ByteTag): a byte value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
	public static final ByteTag ZERO = new ByteTag((byte) 0), ONE = new ByteTag((byte) 1);
	public static ByteTag valueOf(boolean v) { return v ? ONE : ZERO; }
	/**
	 * A new tag is made on every call; Minecraft caches every byte value.
	 */
	public static ByteTag valueOf(byte v) { return new ByteTag(v); }
	@Override public byte getId() { return TAG_BYTE; }
	@Override public Number getAsNumber() { return value; }
	@Override public String toString() { return value + "b"; }
}
