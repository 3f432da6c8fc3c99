package net.minecraft.world.entity.player;

import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

/** Stand-in for the game's players: an entity with an inventory, which ticks with it. */
public abstract class Player extends Entity {

	private final Inventory inventory = new Inventory(this);

	protected Player(Level level) {
		super(EntityType.PLAYER, level);
	}

	@Override
	public void tick() {
		inventory.tick();
	}

	public Inventory getInventory() {
		return inventory;
	}
}
