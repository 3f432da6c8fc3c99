package com.norvanex.guppy.watch;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wraps a server ticker, so that each of its ticks is reported to
 * {@link TickWatch} before it runs.
 */
public final class GuppyTicker<T extends BlockEntity> implements BlockEntityTicker<T> {

	private final BlockEntityTicker<T> ticker;

	private GuppyTicker(final BlockEntityTicker<T> ticker) {
		this.ticker = ticker;
	}

	/** Our wrapper round the ticker; one already wrapped is handed back as it is. */
	public static <T extends BlockEntity> BlockEntityTicker<T> wrap(final BlockEntityTicker<T> ticker) {
		// Wrapping twice would make vanilla's own ticks look extra: the frame found past the inner
		// tick would be the outer wrapper, not the level's pass.
		return ticker instanceof GuppyTicker ? ticker : new GuppyTicker<>(ticker);
	}

	@Override
	public void tick(final Level level, final BlockPos pos, final BlockState state, final T blockEntity) {
		// Off the server thread, or an extra tick: it runs as it is, and the ticking block is left
		// untouched.
		if (!TickWatch.blockEntityTick(level, pos)) {
			ticker.tick(level, pos, state, blockEntity);
			return;
		}
		// While vanilla's pass ticks this block, it is "the block ticking now" for any tick asked for
		// inside it; that pass never nests, so nothing is put back but null.
		TickWatch.tickingPos = pos;
		TickWatch.tickingState = state;
		try {
			ticker.tick(level, pos, state, blockEntity);
		} finally {
			TickWatch.tickingPos = null;
			TickWatch.tickingState = null;
		}
	}
}
