package com.mojang.brigadier.context;

/** Stand-in for brigadier's context while parsing. */
public class CommandContextBuilder<S> {

	private final S source;

	public CommandContextBuilder(S source) {
		this.source = source;
	}

	public S getSource() {
		return source;
	}
}
