package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for NeoForge's server stopped event. */
public class ServerStoppedEvent extends ServerLifecycleEvent {

	public ServerStoppedEvent(MinecraftServer server) {
		super(server);
	}
}
