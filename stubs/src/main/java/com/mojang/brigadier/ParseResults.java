// Stand-in for Brigadier (com.mojang.brigadier.ParseResults): the outcome of parsing a line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;

public class ParseResults<S> {
	final S source;
	final StringReader reader;
	final Map<String, Object> arguments = new HashMap<>();
	final List<CommandNode<S>> nodes = new ArrayList<>();
	final List<int[]> ranges = new ArrayList<>(); // [start, end] of each parsed node
	final Map<CommandNode<S>, CommandSyntaxException> exceptions = new LinkedHashMap<>(); // where parsing stopped

	ParseResults(S source, StringReader reader) {
		this.source = source;
		this.reader = reader;
	}
}
