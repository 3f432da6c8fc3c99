package moze_intel.projecte.gameObjs.blocks;

import moze_intel.projecte.ProjectE;
import moze_intel.projecte.gameObjs.block_entities.PedestalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in mod block: a pedestal, switched on and off by a click. */
public class Pedestal extends Block {

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new PedestalBlockEntity(pos, state);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
			BlockEntityType<T> type) {
		return type == ProjectE.PEDESTAL_TYPE ? (l, pos, s, be) -> ((PedestalBlockEntity) be).tick() : null;
	}

	@Override
	public boolean useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
		PedestalBlockEntity pedestal = (PedestalBlockEntity) level.getBlockEntity(pos);
		pedestal.active = !pedestal.active;
		return true;
	}
}
