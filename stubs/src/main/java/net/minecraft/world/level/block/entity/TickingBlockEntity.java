package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for the game's entry in a level's block-entity pass. */
public interface TickingBlockEntity {

	void tick();

	boolean isRemoved();

	BlockPos getPos();
}
