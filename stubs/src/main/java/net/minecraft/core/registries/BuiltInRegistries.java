package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Stand-in for the game's registries; the game's own things register as their classes load. */
public final class BuiltInRegistries {

	public static final Registry<Block> BLOCK = new Registry<>();

	public static final Registry<Item> ITEM = new Registry<>();

	public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

	public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>();

	private BuiltInRegistries() {
	}
}
