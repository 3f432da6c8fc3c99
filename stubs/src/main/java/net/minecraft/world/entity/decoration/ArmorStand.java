package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

/** Stand-in for the game's armor stand, which does nothing when ticked. */
public class ArmorStand extends Entity {

	public ArmorStand(EntityType<ArmorStand> type, Level level) {
		super(type, level);
	}

	public ArmorStand(Level level, double x, double y, double z) {
		this(EntityType.ARMOR_STAND, level);
		setPos(x, y, z);
	}
}
