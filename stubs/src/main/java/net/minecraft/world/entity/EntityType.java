package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

/** Stand-in for the game's entity types: a registered factory. */
public final class EntityType<T extends Entity> {

	public static final EntityType<ArmorStand> ARMOR_STAND =
			BuiltInRegistries.ENTITY_TYPE.register("minecraft:armor_stand", new EntityType<>(ArmorStand::new));

	/** Players are not made by the type, only named by it. */
	public static final EntityType<?> PLAYER = BuiltInRegistries.ENTITY_TYPE.register("minecraft:player", new EntityType<>(null));

	private final BiFunction<EntityType<T>, Level, T> factory;

	public EntityType(BiFunction<EntityType<T>, Level, T> factory) {
		this.factory = factory;
	}

	public T create(Level level, EntitySpawnReason reason) {
		return factory == null ? null : factory.apply(this, level);
	}
}
