package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** Stand-in for the game's block state. */
public class BlockState extends BlockBehaviour.BlockStateBase {

	public BlockState(Block owner, int age) {
		super(owner, age);
	}
}
