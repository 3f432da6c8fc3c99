package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** Stand-in for the game's box: the one block at a position. */
public record AABB(BlockPos pos) {

	public boolean contains(double x, double y, double z) {
		return Math.floor(x) == pos.getX() && Math.floor(y) == pos.getY() && Math.floor(z) == pos.getZ();
	}
}
