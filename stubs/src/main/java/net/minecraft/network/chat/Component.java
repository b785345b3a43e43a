// Stand-in for Minecraft (net.minecraft.network.chat.Component): chat text tree.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
	Style getStyle();
	List<Component> getSiblings();
	/** Plain text of this component and its siblings, translations resolved. */
	String getString();
	MutableComponent copy();

	static MutableComponent literal(String text) { return new MutableComponent(text, null, null); }
	static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
	static MutableComponent empty() { return literal(""); }
}
