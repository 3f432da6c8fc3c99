package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for the game's styled text; a console shows no colour, so the style is dropped. */
public final class MutableComponent implements Component {

	private final String text;

	MutableComponent(String text) {
		this.text = text;
	}

	public MutableComponent withStyle(ChatFormatting format) {
		return this;
	}

	@Override
	public String getString() {
		return text;
	}
}
