package net.minecraft.world.level.chunk;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's chunk: its blocks, block entities and their tickers. */
public class LevelChunk {

	private final Level level;
	public final int x;
	public final int z;

	private final Map<BlockPos, BlockState> states = new HashMap<>();

	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

	public LevelChunk(Level level, int x, int z) {
		this.level = level;
		this.x = x;
		this.z = z;
	}

	public BlockState getBlockState(BlockPos pos) {
		return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	public Map<BlockPos, BlockState> getBlockStates() {
		return states;
	}

	/** A new block replaces the old one's block entity; a new state of the same block keeps it. */
	public void setBlockState(BlockPos pos, BlockState state) {
		BlockState old = state.getBlock() == Blocks.AIR ? states.remove(pos) : states.put(pos, state);
		if (old != null && old.getBlock() == state.getBlock()) {
			// With the same block nothing more happens here, while the game also updates the block
			// entity's state and ticker.
			return;
		}
		BlockEntity gone = blockEntities.remove(pos);
		if (gone != null) {
			gone.setRemoved();
		}
		BlockEntity be = state.getBlock().newBlockEntity(pos, state);
		if (be != null) {
			be.setLevel(level);
			blockEntities.put(pos, be);
			addTicker(be, state);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends BlockEntity> void addTicker(T be, BlockState state) {
		BlockEntityTicker<T> ticker = state.getTicker(level, (BlockEntityType<T>) be.getType());
		if (ticker != null) {
			// A new wrapper is added each time; the game keeps one wrapper per position and
			// rebinds it to the new ticker.
			level.addBlockEntityTicker(new RebindableTickingBlockEntityWrapper(new BoundTickingBlockEntity<>(be, ticker)));
		}
	}

	private class BoundTickingBlockEntity<T extends BlockEntity> implements TickingBlockEntity {

		private final T blockEntity;
		private final BlockEntityTicker<T> ticker;

		BoundTickingBlockEntity(T blockEntity, BlockEntityTicker<T> ticker) {
			this.blockEntity = blockEntity;
			this.ticker = ticker;
		}

		@Override
		public void tick() {
			ticker.tick(level, getPos(), getBlockState(getPos()), blockEntity);
		}

		@Override
		public boolean isRemoved() {
			return blockEntity.isRemoved();
		}

		@Override
		public BlockPos getPos() {
			return blockEntity.getBlockPos();
		}
	}

	private class RebindableTickingBlockEntityWrapper implements TickingBlockEntity {

		private final TickingBlockEntity ticker;

		RebindableTickingBlockEntityWrapper(TickingBlockEntity ticker) {
			this.ticker = ticker;
		}

		@Override
		public void tick() {
			ticker.tick();
		}

		@Override
		public boolean isRemoved() {
			return ticker.isRemoved();
		}

		@Override
		public BlockPos getPos() {
			return ticker.getPos();
		}
	}
}
