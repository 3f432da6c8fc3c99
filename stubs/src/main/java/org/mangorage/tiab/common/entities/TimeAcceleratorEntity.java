package org.mangorage.tiab.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in mod entity: while time remains, ticks the block it stands in timeRate extra times a tick. */
public class TimeAcceleratorEntity extends Entity {

	private int timeRate = 1;
	private int remainingTime;

	public TimeAcceleratorEntity(EntityType<TimeAcceleratorEntity> type, Level level) {
		super(type, level);
	}

	public void setTimeRate(int timeRate) {
		this.timeRate = timeRate;
	}

	public void setRemainingTime(int remainingTime) {
		this.remainingTime = remainingTime;
	}

	@Override
	public void tick() {
		if (remainingTime-- <= 0) {
			discard();
			return;
		}
		ServerLevel level = (ServerLevel) level();
		BlockPos pos = blockPosition();
		for (int i = 0; i < timeRate; i++) {
			BlockState state = level.getBlockState(pos);
			BlockEntity be = level.getBlockEntity(pos);
			if (be != null) {
				tickBlockEntity(level, pos, state, be);
			}
			if (state.isRandomlyTicking()) {
				state.randomTick(level, pos, level.getRandom());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends BlockEntity> void tickBlockEntity(Level level, BlockPos pos, BlockState state,
			T be) {
		BlockEntityTicker<T> ticker = state.getTicker(level, (BlockEntityType<T>) be.getType());
		if (ticker != null) {
			ticker.tick(level, pos, state, be);
		}
	}
}
