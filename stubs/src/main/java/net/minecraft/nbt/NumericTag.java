// Stand-in for Minecraft (net.minecraft.nbt.NumericTag): common view of number tags.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
	Number getAsNumber();
	default byte getAsByte() { return getAsNumber().byteValue(); }
	default short getAsShort() { return getAsNumber().shortValue(); }
	/**
	 * Number.intValue truncates toward zero, so a DoubleTag or FloatTag of -1.5 gives -1;
	 * Minecraft's float and double tags floor instead and give -2, and the byte, short and long
	 * getters differ the same way.
	 */
	default int getAsInt() { return getAsNumber().intValue(); }
	default long getAsLong() { return getAsNumber().longValue(); }
	default float getAsFloat() { return getAsNumber().floatValue(); }
	default double getAsDouble() { return getAsNumber().doubleValue(); }
	@Override default Tag copy() { return this; }
}
