package net.minecraft;

/** Stand-in for the game's chat formats: only those Guppy uses. */
public enum ChatFormatting {
	AQUA, GRAY
}
