package com.telvaria.dungeon.text;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Compileaza text MiniMessage-lite in {@link Component}-uri vanilla server-safe.
 * Sintaxa suportata:
 * <ul>
 * <li>{@code &#RRGGBB} - culoare hex</li>
 * <li>{@code &a..&f / &0..&9} - culori vanilla-like</li>
 * <li>{@code &l &n &o &m &k &r} - stiluri vanilla-like</li>
 * <li>{@code <gradient:#RRGGBB:#RRGGBB>text</gradient>} - gradient literal per caracter</li>
 * </ul>
 */
public final class MessageFormatter {

	private static final String GRADIENT_OPEN = "<gradient:"; // tag-ul de inceput pentru gradient literal

	private static final String GRADIENT_CLOSE = "</gradient>"; // tag-ul de sfarsit pentru gradient literal

	private MessageFormatter() {
		// Parser utilitar fara stare: nu se instantiaza.
	}

	/** Compileaza textul formatat intr-un Component. */
	public static MutableComponent format(String input) {
		MutableComponent root = Component.empty(); // radacina componentului public
		if (input == null || input.isEmpty()) { // textul lipsa nu trebuie sa produca child-uri goale
			return root; // returnam componentul gol stabil
		}
		StringBuilder buffer = new StringBuilder(); // buffer-ul colecteaza caractere cu acelasi stil
		Style style = Style.EMPTY; // stilul curent acumuleaza toate codurile intalnite pana aici
		for (int i = 0; i < input.length();) { // parcurgem inputul fara regex, pentru parser compact si predictibil
			char c = input.charAt(i); // caracterul curent sub cursor
			if (c == '&' && i + 1 < input.length()) { // verificam codul color/stil
				char code = input.charAt(i + 1); // codul care urmeaza semnului '&'
				// The bounds check guarantees six characters after "&#"; if they do not parse,
				// control falls through to applyCode with '#', which returns null, so "&#" stays
				// literal text.
				if (code == '#' && i + 8 <= input.length()) { // formatul hex este &#RRGGBB, deci cursorul citeste 6 caractere
					Integer rgb = parseHex(input.substring(i + 2, i + 8)); // RGB-ul este vanilla packed intre 0x000000 si 0xFFFFFF
					if (rgb != null) { // doar hex strict valid devine culoare
						flush(root, buffer, style); // finalizam textul cu stilul vechi
						style = style.withColor(TextColor.fromRgb(rgb)); // aplicam culoarea nou parsata
						i += 8; // consumam '&', '#' si cele 6 caractere hex
						continue; // reluam parsarea dupa codul color
					}
				}
				// A hex code that failed to parse also reaches this point, and so does any other
				// character after '&'; only the codes in applyCode change the style, and the rest
				// leave '&' as visible text.
				Style applied = applyCode(style, code); // incercam codurile vanilla-like prin parserul local
				if (applied != null) { // codul este recunoscut
					flush(root, buffer, style); // finalizam textul cu stilul vechi
					style = applied; // caracterele urmatoare primesc stilul nou
					i += 2; // consumam '&' si codul
					continue; // reluam parsarea
				}
			}
			// A gradient is tried only when its tag is complete and valid; when appendGradient
			// returns 0, '<' is appended as ordinary text and parsing resumes on the next
			// character.
			if (c == '<' && input.startsWith(GRADIENT_OPEN, i)) { // gradient-ul consuma tag-ul si textul pana la inchidere
				int consumed = appendGradient(root, input, i, style, buffer); // parser separat pentru gradient
				if (consumed > 0) { // incrementam cursorul doar dupa consum valid
					i += consumed; // consumam atomic tag-ul, textul si inchiderea
					continue; // reluam parsarea dupa gradient
				}
			}
			buffer.append(c); // caracterele normale formeaza textul vizibil
			i++; // consumam caracterul normal
		}
		flush(root, buffer, style); // finalizam ultimul segment vizibil
		return root;
	}

	/** Gradient direct: fiecare caracter primeste culoare lineara. */
	public static MutableComponent gradient(String text, int fromRgb, int toRgb) {
		return gradient(text, fromRgb, toRgb, Style.EMPTY); // varianta publica foloseste stil de baza gol
	}

	private static void flush(MutableComponent root, StringBuilder buffer, Style style) {
		if (buffer.isEmpty()) { // evitam child-uri goale in componentul root
			return; // nimic de emis
		}
		root.append(Component.literal(buffer.toString()).withStyle(style)); // textul acumulat primeste stilul sau vanilla
		buffer.setLength(0); // StringBuilder reset pentru urmatorul segment de stil
	}

	private static int appendGradient(MutableComponent root, String input, int start, Style style, StringBuilder buffer) {
		// This finds the first '>' after start, so the header never contains '>' and the body
		// begins right after it.
		int tagEnd = input.indexOf('>', start); // format: <gradient:#FROM:#TO>text</gradient>
		if (tagEnd < 0) {
			return 0; // tag incomplet, formatul nu se aplica
		}
		int closeAt = input.indexOf(GRADIENT_CLOSE, tagEnd); // cautam </gradient> doar dupa deschidere
		if (closeAt < 0) {
			return 0; // fara inchidere, mesajul ramane text literal
		}
		String header = input.substring(start + GRADIENT_OPEN.length(), tagEnd); // pastram doar partea cu #FROM:#TO
		// Example: "#FF0000:#0000FF" splits into two parts; one colour or three colours gives a
		// length other than 2, and the tag stays literal.
		String[] colors = header.split(":"); // suportam si forma fara '#' pentru tolerare la intrare
		if (colors.length != 2) {
			return 0; // formatul incomplet nu poate produce un gradient deterministic
		}
		Integer from = parseHex(stripHash(colors[0])); // culoarea de start a gradient-ului
		Integer to = parseHex(stripHash(colors[1])); // culoarea finala a gradient-ului
		if (from == null || to == null) { // fara culori valide, tag-ul ramane text literal
			return 0;
		}
		// The gradient inherits the active style (for example bold) as its base, but each
		// character gets its own colour.
		flush(root, buffer, style); // inchidem textul anterior cu stilul care era activ
		String body = input.substring(tagEnd + 1, closeAt); // continutul dintre <gradient> si </gradient>
		root.append(gradient(body, from, to, style)); // aplicam gradient per caracter pe continutul bounded
		// Example: "<gradient:#FF0000:#0000FF>ab</gradient>" starting at 0 returns 39, the full
		// tag with its body, so the caller jumps past the closing tag.
		return closeAt + GRADIENT_CLOSE.length() - start; // consumul total include tag-urile
	}

	private static MutableComponent gradient(String text, int fromRgb, int toRgb, Style baseStyle) {
		MutableComponent out = Component.empty(); // segmentul gradient are childurile sale independente
		if (text == null || text.isEmpty()) {
			return out; // gradient-ul gol se ignora stabil
		}
		Style style = baseStyle; // copie imuabila de start; codurile din gradient o pot suprascrie
		// Codes inside the body are skipped here just as they are in the loop below, so the final
		// visible character lands exactly on toRgb.
		int visible = countVisible(text); // denominator stabil pentru interpolare
		int index = 0; // index de caracter vizibil, nu de pozitie bruta in string (codurile nu numara)
		for (int i = 0; i < text.length(); i++) { // caracter cu caracter
			char c = text.charAt(i);
			if (c == '&' && i + 1 < text.length()) { // un cod in gradient nu produce caracter, doar afecteaza stilul
				Style applied = applyCode(style, text.charAt(i + 1)); // aplicare identica cu root-parser
				if (applied != null) {
					style = applied; // stilul persista pana la urmatorul cod
					i++; // consumam codul
					continue;
				}
			}
			// Example: with 3 visible characters the ratios are 0, 0.5 and 1; a single character
			// takes fromRgb, which also avoids division by zero.
			float ratio = visible <= 1 ? 0 : (float) index / (visible - 1); // procent liniar real pentru gradient
			int color = lerp(fromRgb, toRgb, ratio); // interpolare RGB in spatiul vanilla packed
			out.append(Component.literal(String.valueOf(c)) // un caracter per component, pastram gradient-ul literal
					.withStyle(style.withColor(TextColor.fromRgb(color)))); // culoarea depinde de pozitia vizibila
			index++; // index vizibil pentru urmatorul char
		}
		return out;
	}

	private static int countVisible(String text) {
		int count = 0; // codurile in gradient nu produc caractere vizibile
		for (int i = 0; i < text.length(); i++) { // aceeasi logica de coduri ca in loop
			char c = text.charAt(i);
			// This must stay in step with the check in gradient(); if the two differ, index no
			// longer reaches visible - 1 and the last colour is missed.
			if (c == '&' && i + 1 < text.length() && applyCode(Style.EMPTY, text.charAt(i + 1)) != null) {
				i++; // cursorul trece peste codul recunoscut
				continue;
			}
			count++; // orice caracter normal este vizibil si participa la interpolare
		}
		return count;
	}

	private static int lerp(int from, int to, float progress) {
		int fromR = from >> 16 & 0xFF; // extragere red
		int fromG = from >> 8 & 0xFF; // extragere green
		int fromB = from & 0xFF; // extragere blue
		int toR = to >> 16 & 0xFF; // extragere red target
		int toG = to >> 8 & 0xFF; // extragere green target
		int toB = to & 0xFF; // extragere blue target
		// progress lies between 0 and 1, so each channel stays in 0..255 and cannot spill into a
		// neighbouring channel when packed. Example: 0 to 255 at 0.5 gives 128.
		int r = Math.round(fromR + (toR - fromR) * progress); // interpolare liniara red
		int g = Math.round(fromG + (toG - fromG) * progress); // interpolare liniara green
		int b = Math.round(fromB + (toB - fromB) * progress); // interpolare liniara blue
		return r << 16 | g << 8 | b; // pack in RGB vanilla
	}

	private static String stripHash(String value) {
		String trimmed = value.trim(); // tolerare minima pentru spatii accidentale in tag
		return trimmed.startsWith("#") ? trimmed.substring(1) : trimmed; // normalizare comuna hex
	}

	private static Integer parseHex(String input) {
		// The length check rejects forms such as "+FFFFF" or "FFF" before parseInt, so every
		// accepted value is in 0x000000..0xFFFFFF.
		if (input.length() != 6) { // format strict RRGGBB
			return null;
		}
		try {
			return Integer.parseInt(input, 16); // parse deterministic in pachet RGB
		} catch (NumberFormatException ignored) { // input invalid: nu e culoare
			return null;
		}
	}

	private static Style applyCode(Style current, char code) {
		// Codes are case-insensitive, so "&L" and "&l" both make the text bold; colour codes keep
		// the earlier decorations, and 'r' drops all of them, including a hex colour.
		return switch (Character.toLowerCase(code)) {
			case '0' -> current.withColor(ChatFormatting.BLACK);
			case '1' -> current.withColor(ChatFormatting.DARK_BLUE);
			case '2' -> current.withColor(ChatFormatting.DARK_GREEN);
			case '3' -> current.withColor(ChatFormatting.DARK_AQUA);
			case '4' -> current.withColor(ChatFormatting.DARK_RED);
			case '5' -> current.withColor(ChatFormatting.DARK_PURPLE);
			case '6' -> current.withColor(ChatFormatting.GOLD);
			case '7' -> current.withColor(ChatFormatting.GRAY);
			case '8' -> current.withColor(ChatFormatting.DARK_GRAY);
			case '9' -> current.withColor(ChatFormatting.BLUE);
			case 'a' -> current.withColor(ChatFormatting.GREEN);
			case 'b' -> current.withColor(ChatFormatting.AQUA);
			case 'c' -> current.withColor(ChatFormatting.RED);
			case 'd' -> current.withColor(ChatFormatting.LIGHT_PURPLE);
			case 'e' -> current.withColor(ChatFormatting.YELLOW);
			case 'f' -> current.withColor(ChatFormatting.WHITE);
			case 'k' -> current.withObfuscated(true); // obfuscated formatting, vanilla style
			case 'l' -> current.withBold(true); // bold
			case 'm' -> current.withStrikethrough(true); // strikethrough
			case 'n' -> current.withUnderlined(true); // underline
			case 'o' -> current.withItalic(true); // italic
			case 'r' -> Style.EMPTY; // reset la stilul gol
			// Returning null signals to every caller that the code is not recognised, so the pair
			// is neither consumed nor counted as a code.
			default -> null; // cod necunoscut: '&' ramane text pentru a nu pierde continutul
		};
	}
}
