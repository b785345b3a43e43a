// Stand-in for Minecraft (net.minecraft.nbt.StringTag): a string value.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
	public static StringTag valueOf(String v) { return new StringTag(java.util.Objects.requireNonNull(v, "Null string not allowed")); }
	@Override public byte getId() { return TAG_STRING; }
	@Override public Tag copy() { return this; }
	@Override public String getAsString() { return value; }
	/**
	 * Always wraps the text in double quotes; Minecraft's StringTag may use single quotes when the
	 * text holds a double quote.
	 */
	@Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
