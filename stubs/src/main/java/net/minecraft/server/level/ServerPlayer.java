package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/** Stand-in for the game's server player: what they are sent is printed with their name. */
public class ServerPlayer extends Player {

	private final String name;
	public int permissionLevel;

	public ServerPlayer(ServerLevel level, String name) {
		super(level);
		this.name = name;
		// An offline-mode server's id: the same name is the same player.
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public Component getName() {
		return Component.literal(name);
	}

	public void sendSystemMessage(Component message) {
		sendSystemMessage(message, false);
	}

	public void sendSystemMessage(Component message, boolean actionBar) {
		System.out.println("[" + name + (actionBar ? ", action bar] " : "] ") + message.getString());
	}

	/**
	 * Changes nothing and is always true; the game returns false when the mode is unchanged.
	 */
	public boolean setGameMode(GameType mode) {
		return true;
	}

	public CommandSourceStack createCommandSourceStack() {
		ServerLevel level = (ServerLevel) level();
		return new CommandSourceStack(level.getServer(), level, new Vec3(getX(), getY(), getZ()), name, permissionLevel, this, false);
	}
}
