package com.mojang.brigadier;

import java.util.*;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.*;

/** Stand-in for brigadier's dispatcher: commands of one word, with no arguments. */
public class CommandDispatcher<S> {

	private final Map<String, LiteralArgumentBuilder<S>> commands = new HashMap<>();

	public void register(LiteralArgumentBuilder<S> command) {
		commands.put(command.getLiteral(), command);
	}

	/** A command the source may not use is not found, as brigadier hides it. */
	public ParseResults<S> parse(String command, S source) {
		LiteralArgumentBuilder<S> found = commands.get(command.trim());
		if (found != null && !found.getRequirement().test(source)) {
			found = null;
		}
		return new ParseResults<>(new StringReader(command), new CommandContextBuilder<>(source), found);
	}

	public int execute(ParseResults<S> parse) {
		// Brigadier throws CommandSyntaxException here; this stub throws IllegalArgumentException.
		if (parse.command == null) {
			throw new IllegalArgumentException("Unknown or incomplete command: " + parse.getReader().getString());
		}
		return parse.command.getCommand().run(new CommandContext<>(parse.getContext().getSource()));
	}
}
