// Stand-in for Minecraft (net.minecraft.network.chat.Style): immutable text style; null = inherit.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * There are no insertion or font fields, which Minecraft's Style carries and also merges in
 * applyTo.
 */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
		ClickEvent clickEvent, HoverEvent hoverEvent) {
	public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

	public TextColor getColor() { return color; }
	public boolean isBold() { return bold == Boolean.TRUE; }
	public boolean isItalic() { return italic == Boolean.TRUE; }
	public boolean isEmpty() { return equals(EMPTY); }

	public Style withColor(TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
	public Style withColor(ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }
	public Style withBold(Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
	public Style withItalic(Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent); }
	public Style withUnderlined(Boolean v) { return new Style(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent); }
	public Style withStrikethrough(Boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated, clickEvent, hoverEvent); }
	public Style withObfuscated(Boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v, clickEvent, hoverEvent); }
	public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent); }
	public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e); }

	public Style applyFormat(ChatFormatting f) {
		return switch (f) {
			case OBFUSCATED -> withObfuscated(true);
			case BOLD -> withBold(true);
			case STRIKETHROUGH -> withStrikethrough(true);
			case UNDERLINE -> withUnderlined(true);
			case ITALIC -> withItalic(true);
			case RESET -> EMPTY;
			default -> withColor(f);
		};
	}

	public Style applyFormats(ChatFormatting... fs) {
		Style s = this;
		for (ChatFormatting f : fs) s = s.applyFormat(f);
		return s;
	}

	/** This style's set values over {@code p}'s. */
	public Style applyTo(Style p) {
		return new Style(or(color, p.color), or(bold, p.bold), or(italic, p.italic), or(underlined, p.underlined),
				or(strikethrough, p.strikethrough), or(obfuscated, p.obfuscated), or(clickEvent, p.clickEvent), or(hoverEvent, p.hoverEvent));
	}

	private static <T> T or(T a, T b) { return a != null ? a : b; }
}
