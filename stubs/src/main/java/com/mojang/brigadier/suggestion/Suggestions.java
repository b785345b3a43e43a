// Stand-in for Brigadier (com.mojang.brigadier.suggestion.Suggestions): sorted, distinct completions.
package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
	private final List<Suggestion> list;

	public Suggestions(List<Suggestion> list) { this.list = list; }

	public List<Suggestion> getList() { return list; }

	public static CompletableFuture<Suggestions> empty() {
		return CompletableFuture.completedFuture(new Suggestions(List.of()));
	}

	/**
	 * Takes no command and keeps no range, unlike Brigadier's create.
	 */
	public static Suggestions create(Collection<Suggestion> suggestions) {
		Set<String> seen = new HashSet<>();
		List<Suggestion> list = new ArrayList<>();
		for (Suggestion s : suggestions) if (seen.add(s.getText())) list.add(s);
		list.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
		return new Suggestions(List.copyOf(list));
	}
}
