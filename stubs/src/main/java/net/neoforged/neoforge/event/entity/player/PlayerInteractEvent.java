package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's player interaction events. */
public abstract class PlayerInteractEvent extends Event {

	private final Player player;
	private final BlockPos pos;
	private final ItemStack stack;

	protected PlayerInteractEvent(Player player, BlockPos pos, ItemStack stack) {
		this.player = player;
		this.pos = pos;
		this.stack = stack;
	}

	public Player getEntity() {
		return player;
	}

	public BlockPos getPos() {
		return pos;
	}

	public ItemStack getItemStack() {
		return stack;
	}

	/**
	 * Not cancellable in this stub, unlike NeoForge's RightClickBlock.
	 */
	public static class RightClickBlock extends PlayerInteractEvent {

		public RightClickBlock(Player player, BlockPos pos, ItemStack stack) {
			super(player, pos, stack);
		}
	}
}
