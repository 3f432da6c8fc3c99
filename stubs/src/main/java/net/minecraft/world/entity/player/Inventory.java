package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** Stand-in for the game's player inventory: 36 slots and a selected one. */
public class Inventory {

	private final Player player;
	private final ItemStack[] items = new ItemStack[36];
	private int selected;

	public Inventory(Player player) {
		this.player = player;
		clearContent();
	}

	public void tick() {
		for (int i = 0; i < items.length; i++) {
			if (!items[i].isEmpty()) {
				items[i].inventoryTick(player.level(), player, i, i == selected);
			}
		}
	}

	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
	}

	/** Into the first free slot, which becomes the selected one; false when full. */
	public boolean add(ItemStack stack) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].isEmpty()) {
				items[i] = stack;
				// The game's add leaves the selected slot alone.
				selected = i;
				return true;
			}
		}
		return false;
	}

	public ItemStack getSelected() {
		return items[selected];
	}

	public void clearContent() {
		Arrays.fill(items, ItemStack.EMPTY);
	}
}
