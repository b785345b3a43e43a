// Stand-in for Minecraft (net.minecraft.network.chat.TextColor): an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {
	public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }
	public static TextColor fromLegacyFormat(ChatFormatting f) { return f.isColor() ? fromRgb(f.getColor()) : null; }

	public int getValue() { return value; }
	/**
	 * Always gives the hex form; Minecraft's TextColor made from a legacy format prints its name
	 * instead, such as red.
	 */
	@Override public String toString() { return String.format("#%06X", value); }
}
