package org.mangorage.tiab.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.fml.common.Mod;

import org.mangorage.tiab.common.entities.TimeAcceleratorEntity;
import org.mangorage.tiab.common.items.TimeInABottleItem;

/** A stand-in for the Time in a Bottle mod, as a server would have it installed: its item and its accelerator entity. */
@Mod("tiab")
public final class TimeInABottle {

	public static final EntityType<TimeAcceleratorEntity> TIME_ACCELERATOR =
			BuiltInRegistries.ENTITY_TYPE.register("tiab:time_accelerator", new EntityType<>(TimeAcceleratorEntity::new));

	public static final Item TIME_IN_A_BOTTLE =
			BuiltInRegistries.ITEM.register("tiab:time_in_a_bottle", new TimeInABottleItem());
}
