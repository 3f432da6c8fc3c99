package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for NeoForge's server started event. */
public class ServerStartedEvent extends ServerLifecycleEvent {

	public ServerStartedEvent(MinecraftServer server) {
		super(server);
	}
}
