package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's block events. */
public abstract class BlockEvent extends Event {

	private final BlockPos pos;
	final BlockState state;
	private final LevelAccessor level;

	protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
		this.level = level;
		this.pos = pos;
		this.state = state;
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public BlockPos getPos() {
		return pos;
	}

	/**
	 * Not cancellable in this stub, whereas NeoForge's EntityPlaceEvent can be cancelled.
	 */
	public static class EntityPlaceEvent extends BlockEvent {

		private final Entity entity;

		public EntityPlaceEvent(BlockPos pos, BlockState placed, LevelAccessor level, Entity entity) {
			super(level, pos, placed);
			this.entity = entity;
		}

		public Entity getEntity() {
			return entity;
		}

		public BlockState getPlacedBlock() {
			return state;
		}
	}
}
