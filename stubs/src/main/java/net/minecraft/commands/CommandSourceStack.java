package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.phys.Vec3;

/** Stand-in for the game's command source: who runs a command, where, and where replies go. */
public class CommandSourceStack {

	private final MinecraftServer server;
	private final ServerLevel level;
	private final Vec3 position;
	private final String name;
	private final int permission;
	private final ServerPlayer player;
	private final boolean silent;

	public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position,
			String name, int permission, ServerPlayer player, boolean silent) {
		this.server = server;
		this.level = level;
		this.position = position;
		this.name = name;
		this.permission = permission;
		this.player = player;
		this.silent = silent;
	}

	public CommandSourceStack withSuppressedOutput() {
		return new CommandSourceStack(server, level, position, name, permission, player, true);
	}

	/**
	 * broadcastToOps is ignored here, whereas the game also tells other online operators about the
	 * command.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		send(message.get());
	}

	public void sendFailure(Component message) {
		send(message);
	}

	private void send(Component message) {
		if (silent) {
			return;
		}
		if (player != null) {
			player.sendSystemMessage(message);
		} else {
			System.out.println(message.getString());
		}
	}

	public boolean hasPermission(int level) {
		return permission >= level;
	}

	public String getTextName() {
		return name;
	}

	public Vec3 getPosition() {
		return position;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public MinecraftServer getServer() {
		return server;
	}
}
