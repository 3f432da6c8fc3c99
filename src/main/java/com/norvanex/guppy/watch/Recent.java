package com.norvanex.guppy.watch;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Who last clicked and who last placed each block, so an entity or block
 * speeding time up can be put down to a player.
 */
public final class Recent {

	/** A player's touch of a block: with what, and when in server ticks. */
	public record Touch(UUID player, String name, String item, long when) {
	}

	/**
	 * The dimension is in the key, so equal coordinates in two dimensions are separate blocks.
	 */
	private record Key(ResourceKey<Level> dimension, BlockPos pos) {
	}

	private static final Map<Key, Touch> CLICKED = new HashMap<>();

	private static final Map<Key, Touch> PLACED = new HashMap<>();

	private Recent() {
	}

	public static void clicked(final ResourceKey<Level> dimension, final BlockPos pos, final Touch touch) {
		// A later click replaces the earlier one; entries are never removed singly, only all at
		// once by clear().
		CLICKED.put(new Key(dimension, pos), touch);
	}

	public static void placed(final ResourceKey<Level> dimension, final BlockPos pos, final Touch touch) {
		PLACED.put(new Key(dimension, pos), touch);
	}

	/** The last click on this block, or null. */
	static Touch click(final ResourceKey<Level> dimension, final BlockPos pos) {
		return CLICKED.get(new Key(dimension, pos));
	}

	/** The last placement of this block, or null. */
	static Touch placement(final ResourceKey<Level> dimension, final BlockPos pos) {
		return PLACED.get(new Key(dimension, pos));
	}

	public static void clear() {
		CLICKED.clear();
		PLACED.clear();
	}
}
