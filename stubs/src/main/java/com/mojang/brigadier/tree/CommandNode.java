// Stand-in for Brigadier (com.mojang.brigadier.tree.CommandNode): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private final Predicate<S> requirement;
	private Command<S> command;

	protected CommandNode(Command<S> command, Predicate<S> requirement) {
		this.command = command;
		this.requirement = requirement;
	}

	public abstract String getName();

	public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

	public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;

	public Command<S> getCommand() { return command; }
	public boolean canUse(S source) { return requirement.test(source); }
	public Collection<CommandNode<S>> getChildren() { return children.values(); }

	/** Merges a node of the same name, as register() does for a command registered twice. */
	public void addChild(CommandNode<S> node) {
		// A root node is accepted as a child, unlike Brigadier, which throws
		// UnsupportedOperationException.
		CommandNode<S> existing = children.putIfAbsent(node.getName(), node);
		if (existing == null) return;
		if (node.command != null) existing.command = node.command;
		node.getChildren().forEach(existing::addChild);
	}

	/** The literal child named by the next word, else every argument child. */
	public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
		int cursor = input.getCursor();
		while (input.canRead() && input.peek() != ' ') input.skip();
		CommandNode<S> literal = children.get(input.getString().substring(cursor, input.getCursor()));
		input.setCursor(cursor);
		if (literal instanceof LiteralCommandNode) return List.of(literal);
		return children.values().stream().filter(c -> c instanceof ArgumentCommandNode).toList();
	}
}
