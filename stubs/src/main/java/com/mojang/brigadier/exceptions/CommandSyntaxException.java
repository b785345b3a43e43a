// Stand-in for Brigadier (com.mojang.brigadier.exceptions.CommandSyntaxException): a parse or command failure.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	private final String input;
	private final int cursor;

	public CommandSyntaxException(String message) { this(message, null, -1); }

	public CommandSyntaxException(String message, String input, int cursor) {
		super(message, null, false, false);
		this.input = input;
		this.cursor = cursor;
	}

	/** As Brigadier: the message, then up to 10 chars of input before the cursor. */
	@Override
	public String getMessage() {
		if (input == null) return super.getMessage();
		int c = Math.min(input.length(), cursor);
		return super.getMessage() + " at position " + cursor + ": " + (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
	}
}
