package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for NeoForge's fake player factory. */
public final class FakePlayerFactory {

	private FakePlayerFactory() {
	}

	public static FakePlayer getMinecraft(ServerLevel level) {
		// A new player each call here; NeoForge reuses one per level.
		return new FakePlayer(level, "[Minecraft]");
	}
}
