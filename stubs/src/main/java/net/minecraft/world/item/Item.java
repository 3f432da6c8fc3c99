package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for the game's items: what one does in an inventory and when used on a block. */
public class Item {

	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot,
			boolean selected) {
	}

	/** True when the use did something, so the block is not used too. */
	public boolean useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
		return false;
	}
}
