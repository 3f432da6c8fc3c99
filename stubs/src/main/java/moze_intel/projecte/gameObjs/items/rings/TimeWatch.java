package moze_intel.projecte.gameObjs.items.rings;

import moze_intel.projecte.ProjectE;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

/** Stand-in mod item: switched on by a use, it ticks the block entities near whoever holds it once more each tick. */
public class TimeWatch extends Item {

	@Override
	public boolean useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
		stack.set(ProjectE.ACTIVE, !Boolean.TRUE.equals(stack.get(ProjectE.ACTIVE)));
		return true;
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity holder, int slot,
			boolean selected) {
		if (Boolean.TRUE.equals(stack.get(ProjectE.ACTIVE))) {
			for (TickingBlockEntity ticker : ProjectE.tickersNear(level, holder.blockPosition())) {
				ticker.tick();
			}
		}
	}
}
