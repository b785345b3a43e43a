// Stand-in for Brigadier (com.mojang.brigadier.suggestion.SuggestionsBuilder): collects completions for the text after start.
package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
	private final String remaining;
	private final List<Suggestion> result = new ArrayList<>();

	public SuggestionsBuilder(String input, int start) { this.remaining = input.substring(start); }
	public String getRemainingLowerCase() { return remaining.toLowerCase(Locale.ROOT); }

	/**
	 * Keeps the text only; Brigadier also stores each suggestion's range, start to input end.
	 */
	public SuggestionsBuilder suggest(String text) {
		if (!text.equals(remaining)) result.add(new Suggestion(text));
		return this;
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(Suggestions.create(result));
	}
}
