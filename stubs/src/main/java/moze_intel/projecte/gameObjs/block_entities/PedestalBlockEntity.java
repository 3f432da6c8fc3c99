package moze_intel.projecte.gameObjs.block_entities;

import moze_intel.projecte.ProjectE;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in mod block entity: while on, ticks the block entities and random-ticks the blocks within 4 blocks. */
public class PedestalBlockEntity extends BlockEntity {

	public boolean active;

	public PedestalBlockEntity(BlockPos pos, BlockState state) {
		super(ProjectE.PEDESTAL_TYPE, pos, state);
	}

	public void tick() {
		if (!active) {
			return;
		}
		for (TickingBlockEntity ticker : ProjectE.tickersNear(level, getBlockPos())) {
			ticker.tick();
		}
		ServerLevel server = (ServerLevel) level;
		for (int dx = -4; dx <= 4; dx++) {
			for (int dy = -4; dy <= 4; dy++) {
				for (int dz = -4; dz <= 4; dz++) {
					BlockPos pos = getBlockPos().offset(dx, dy, dz);
					BlockState state = server.getBlockState(pos);
					if (state.isRandomlyTicking()) {
						state.randomTick(server, pos, server.getRandom());
					}
				}
			}
		}
	}
}
