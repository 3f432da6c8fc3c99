package com.norvanex.guppy.watch;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * The one place for host members whose names differ between game versions.
 */
public final class Compat {

	private Compat() {
	}

	/** The player's name, as shown in chat. */
	public static String name(final ServerPlayer player) {
		// getName gives a text component; getString flattens it to plain text, without formatting.
		return player.getName().getString();
	}

	/** A dimension's id, e.g. {@code minecraft:overworld}. */
	public static String dimension(final ResourceKey<Level> dimension) {
		return dimension.location().toString();
	}
}
