// Stand-in for Minecraft (net.minecraft.network.chat.MutableComponent): literal or translatable text.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import org.slf4j.LoggerFactory;

public class MutableComponent implements Component {
	private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
	private final String text, key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args == null ? new Object[0] : args;
	}

	@Override public Style getStyle() { return style; }
	@Override public List<Component> getSiblings() { return siblings; }

	@Override public MutableComponent copy() {
		MutableComponent c = new MutableComponent(text, key, args);
		c.siblings.addAll(siblings);
		c.style = style;
		return c;
	}

	public MutableComponent setStyle(Style style) { this.style = style; return this; }
	public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
	public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
	public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }
	public MutableComponent append(Component c) { siblings.add(c); return this; }
	public MutableComponent append(String s) { return append(Component.literal(s)); }

	@Override public String getString() {
		StringBuilder sb = new StringBuilder(key == null ? text : translate());
		for (Component c : siblings) sb.append(c.getString());
		return sb.toString();
	}

	private String translate() {
		// Always uses the en_us strings loaded below, whereas Minecraft resolves keys through its
		// current Language, which on a client follows the chosen language.
		String fmt = Lang.MAP.getOrDefault(key, key);
		Matcher m = ARG.matcher(fmt);
		StringBuilder sb = new StringBuilder();
		int last = 0, seq = 0;
		while (m.find()) {
			sb.append(fmt, last, m.start());
			last = m.end();
			if (m.group().equals("%%")) { sb.append('%'); continue; }
			int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : seq++;
			if (!"s".equals(m.group(2)) || i < 0 || i >= args.length) return fmt;
			sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
		}
		return sb.append(fmt.substring(last)).toString();
	}

	@Override public boolean equals(Object o) {
		return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key) && Arrays.equals(args, c.args)
				&& style.equals(c.style) && siblings.equals(c.siblings);
	}

	@Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }

	@Override public String toString() { return (key == null ? "literal{" + text : "translation{" + key + Arrays.toString(args)) + "}" + siblings; }

	/** en_us strings from every assets/<ns>/lang/en_us.json on the classpath. */
	private static final class Lang {
		static final Map<String, String> MAP = load();

		private static Map<String, String> load() {
			Map<String, String> map = new HashMap<>();
			ClassLoader cl = ClasspathResourceManager.loader();
			for (String name : ClasspathResourceManager.listNames("assets")) {
				if (!name.matches("assets/[^/]+/lang/en_us\\.json")) continue;
				try {
					for (URL url : Collections.list(cl.getResources(name))) {
						try (var r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
							for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
								map.put(e.getKey(), e.getValue().getAsString());
						}
					}
				} catch (Exception e) {
					LoggerFactory.getLogger(MutableComponent.class).error("Failed to load {}", name, e);
				}
			}
			return map;
		}
	}
}
