package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.*;
import net.neoforged.fml.loading.Mixins;

/** Stand-in for the game's block behaviour, and the block states that Guppy's mixin targets. */
public abstract class BlockBehaviour {

	/** A block in one of its states; the mixins applied to it are run here at HEAD and RETURN. */
	public abstract static class BlockStateBase {

		private final Block owner;

		/** Stands in for the block's properties: a crop's growth stage. */
		public final int age;

		protected BlockStateBase(Block owner, int age) {
			this.owner = owner;
			this.age = age;
		}

		public Block getBlock() {
			return owner;
		}

		public boolean isRandomlyTicking() {
			return owner.isRandomlyTicking((BlockState) this);
		}

		public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
			return Mixins.atReturn("getTicker", owner.getTicker(level, (BlockState) this, type), level, type);
		}

		public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
			// Cancelling at HEAD does not skip the block's tick here, as a real injection would.
			Mixins.atHead("randomTick", level, pos, random);
			owner.randomTick((BlockState) this, level, pos, random);
		}
	}
}
