package net.minecraft.world.level.block.entity;

/** Stand-in for the game's block-entity types. */
public final class BlockEntityType<T extends BlockEntity> {

	/**
	 * Typed on BlockEntity here; the game's is typed on its furnace block entity.
	 */
	public static final BlockEntityType<BlockEntity> FURNACE = new BlockEntityType<>();
}
