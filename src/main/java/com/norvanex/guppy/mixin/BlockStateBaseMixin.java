package com.norvanex.guppy.mixin;

import com.norvanex.guppy.watch.GuppyTicker;
import com.norvanex.guppy.watch.TickWatch;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two hooks, both on {@code BlockStateBase}: the block-entity case and the
 * random-tick case.
 *
 * <p>Every server-side ticker {@code getTicker} hands out is wrapped by
 * {@link GuppyTicker#wrap}, so its ticks can be watched. Every
 * {@code randomTick} is reported to {@link TickWatch} before it runs.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
abstract class BlockStateBaseMixin {

	/**
	 * Cancellable is needed so the returned ticker can be replaced. Null tickers and client-side
	 * levels are left alone.
	 */
	@Inject(method = "getTicker", at = @At("RETURN"), cancellable = true)
	private <T extends BlockEntity> void guppy$watchTicker(
			final Level level, final BlockEntityType<T> type,
			final CallbackInfoReturnable<BlockEntityTicker<T>> cir
	) {
		final BlockEntityTicker<T> ticker = cir.getReturnValue();
		if (ticker != null && !level.isClientSide()) {
			// Only server tickers are wrapped, so client ticks never reach the watch.
			cir.setReturnValue(GuppyTicker.wrap(ticker));
		}
	}

	/**
	 * At HEAD, so the tick is reported before it runs, even if the block's own code then returns
	 * early or throws.
	 */
	@Inject(method = "randomTick", at = @At("HEAD"))
	private void guppy$randomTick(
			final ServerLevel level, final BlockPos pos, final RandomSource random, final CallbackInfo ci
	) {
		// Reported on every random tick; whether it counts as extra is for TickWatch to decide.
		TickWatch.randomTick(level, pos);
	}
}
