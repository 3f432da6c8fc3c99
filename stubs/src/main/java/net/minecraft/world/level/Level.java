package net.minecraft.world.level;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for the game's levels: chunks of blocks, and the block-entity pass. */
public abstract class Level implements LevelAccessor {

	public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.parse("minecraft:overworld"));

	/** Read by name by the self-test and by mods that tick what the level ticks. */
	private final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();

	protected final Map<Long, LevelChunk> chunks = new HashMap<>();

	private final ResourceKey<Level> dimension;

	protected Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public boolean isClientSide() {
		// Always false in this stub, unlike the game, where a client's level answers true.
		return false;
	}

	public LevelChunk getChunkAt(BlockPos pos) {
		int cx = pos.getX() >> 4;
		int cz = pos.getZ() >> 4;
		return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xFFFFFFFFL), k -> new LevelChunk(this, cx, cz));
	}

	public BlockState getBlockState(BlockPos pos) {
		return getChunkAt(pos).getBlockState(pos);
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return getChunkAt(pos).getBlockEntity(pos);
	}

	/**
	 * The flags are ignored and true is always returned, whereas the game returns false when the
	 * state did not change.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		getChunkAt(pos).setBlockState(pos, state);
		return true;
	}

	public void addBlockEntityTicker(TickingBlockEntity ticker) {
		blockEntityTickers.add(ticker);
	}

	protected void tickBlockEntities() {
		for (Iterator<TickingBlockEntity> it = blockEntityTickers.iterator(); it.hasNext();) {
			TickingBlockEntity ticker = it.next();
			if (ticker.isRemoved()) {
				it.remove();
			} else {
				ticker.tick();
			}
		}
	}
}
