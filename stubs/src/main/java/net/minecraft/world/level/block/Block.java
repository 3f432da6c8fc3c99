package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for the game's blocks: each overrides what it does. */
public class Block extends BlockBehaviour {

	private final BlockState defaultState = new BlockState(this, 0);

	public BlockState defaultBlockState() {
		return defaultState;
	}

	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return null;
	}

	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
			BlockEntityType<T> type) {
		return null;
	}

	public boolean isRandomlyTicking(BlockState state) {
		return false;
	}

	public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	/** A right click with nothing used on it; true when it did something. */
	public boolean useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
		// The game returns an InteractionResult here, not a boolean.
		return false;
	}
}
