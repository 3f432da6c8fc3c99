package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for NeoForge's handle on the running server. */
public final class ServerLifecycleHooks {

	/**
	 * NeoForge sets this itself; here, callers must.
	 */
	public static MinecraftServer currentServer;

	private ServerLifecycleHooks() {
	}

	public static MinecraftServer getCurrentServer() {
		return currentServer;
	}
}
