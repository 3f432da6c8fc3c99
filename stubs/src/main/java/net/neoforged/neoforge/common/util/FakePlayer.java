package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.*;

/** Stand-in for NeoForge's fake player: a player no one plays, never on the player list. */
public class FakePlayer extends ServerPlayer {

	public FakePlayer(ServerLevel level, String name) {
		// Takes a name here; NeoForge's takes a GameProfile.
		super(level, name);
	}
}
