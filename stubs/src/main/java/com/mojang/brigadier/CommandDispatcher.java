// Stand-in for Brigadier (com.mojang.brigadier.CommandDispatcher): command tree, parse, execute, complete.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.*;
import com.mojang.brigadier.tree.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
	private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		StringReader r = parse.reader;
		if (r.canRead()) {
			if (parse.exceptions.size() == 1) throw parse.exceptions.values().iterator().next();
			throw new CommandSyntaxException(parse.nodes.isEmpty() ? UNKNOWN : "Incorrect argument for command", r.getString(), r.getCursor());
		}
		Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1).getCommand();
		if (command == null) throw new CommandSyntaxException(UNKNOWN, r.getString(), r.getCursor());
		return command.run(new CommandContext<>(parse.source, parse.arguments));
	}

	/** Walks the tree word by word; a child the source may not use is invisible. */
	public ParseResults<S> parse(String input, S source) {
		StringReader r = new StringReader(input);
		ParseResults<S> result = new ParseResults<>(source, r);
		CommandNode<S> node = root;
		while (r.canRead()) {
			int start = r.getCursor();
			CommandNode<S> next = null;
			for (CommandNode<S> child : node.getRelevantNodes(r)) {
				if (!child.canUse(source)) continue;
				try {
					child.parse(r, result.arguments);
					if (r.canRead() && r.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, r.getCursor());
					// The first child that parses is taken and its siblings are never tried,
					// unlike Brigadier, which parses every usable child and keeps the best
					// outcome.
					next = child;
					break;
				} catch (CommandSyntaxException e) {
					result.exceptions.put(child, e);
					result.arguments.remove(child.getName());
					r.setCursor(start);
				}
			}
			if (next == null) break;
			result.exceptions.clear();
			result.nodes.add(next);
			result.ranges.add(new int[] {start, r.getCursor()});
			node = next;
			if (!r.canRead(2)) break;
			r.skip();
		}
		return result;
	}

	/** Completions for the word at the end of the parsed input. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		String input = parse.reader.getString();
		int n = parse.nodes.size(), start = 0;
		CommandNode<S> parent = root;
		if (n > 0) {
			int[] last = parse.ranges.get(n - 1);
			boolean after = input.length() > last[1];
			parent = after ? parse.nodes.get(n - 1) : n > 1 ? parse.nodes.get(n - 2) : root;
			start = after ? last[1] + 1 : last[0];
		}
		CommandContext<S> context = new CommandContext<>(parse.source, parse.arguments);
		List<Suggestion> all = new ArrayList<>();
		for (CommandNode<S> child : parent.getChildren()) {
			if (!child.canUse(parse.source)) continue;
			try {
				all.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
			} catch (CommandSyntaxException ignored) {
				// a failing provider adds nothing
			}
		}
		return CompletableFuture.completedFuture(Suggestions.create(all));
	}
}
