package com.mojang.brigadier;

/** Stand-in for brigadier's reader: the command as typed. */
public class StringReader {

	private final String string;

	public StringReader(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}
}
