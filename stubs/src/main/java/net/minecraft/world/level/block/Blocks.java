package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's blocks: air, farmland, wheat and the furnace. */
public final class Blocks {

	public static final Block AIR = BuiltInRegistries.BLOCK.register("minecraft:air", new Block());

	public static final Block FARMLAND = BuiltInRegistries.BLOCK.register("minecraft:farmland", new Block());

	public static final Block WHEAT = BuiltInRegistries.BLOCK.register("minecraft:wheat", new Block() {
		@Override
		public boolean isRandomlyTicking(BlockState state) {
			return state.age < 7;
		}

		@Override
		public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
			// Grows one stage on every random tick, while the game's crop needs enough light and a
			// chance that depends on its growth speed.
			level.setBlock(pos, new BlockState(this, state.age + 1), 2);
		}
	});

	public static final Block FURNACE = BuiltInRegistries.BLOCK.register("minecraft:furnace", new Block() {
		@Override
		public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
			return new BlockEntity(BlockEntityType.FURNACE, pos, state);
		}

		@Override
		public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
				BlockEntityType<T> type) {
			// Cooking needs fuel that nobody puts in, so its tick has nothing to do.
			return type == BlockEntityType.FURNACE ? (l, p, s, be) -> { } : null;
		}
	});

	private Blocks() {
	}
}
