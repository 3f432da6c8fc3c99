package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;

/** Stand-in for brigadier's parse: the input, its source, and the command found, or null. */
public class ParseResults<S> {

	private final StringReader reader;
	private final CommandContextBuilder<S> context;

	LiteralArgumentBuilder<S> command;

	ParseResults(StringReader reader, CommandContextBuilder<S> context, LiteralArgumentBuilder<S> command) {
		this.reader = reader;
		this.context = context;
		this.command = command;
	}

	public StringReader getReader() {
		return reader;
	}

	public CommandContextBuilder<S> getContext() {
		return context;
	}
}
