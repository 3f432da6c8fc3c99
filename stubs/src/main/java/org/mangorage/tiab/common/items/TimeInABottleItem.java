package org.mangorage.tiab.common.items;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.world.item.*;

import org.mangorage.tiab.common.TimeInABottle;
import org.mangorage.tiab.common.entities.TimeAcceleratorEntity;

/** Stand-in mod item: used on a block, it puts an accelerator there, four times as fast for 30 seconds. */
public class TimeInABottleItem extends Item {

	@Override
	public boolean useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
		TimeAcceleratorEntity accelerator = new TimeAcceleratorEntity(TimeInABottle.TIME_ACCELERATOR, player.level());
		accelerator.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		accelerator.setTimeRate(4);
		accelerator.setRemainingTime(30 * 20);
		return ((ServerLevel) player.level()).addFreshEntity(accelerator);
	}
}
