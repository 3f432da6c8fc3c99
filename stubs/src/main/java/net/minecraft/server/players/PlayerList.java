package net.minecraft.server.players;

import java.util.*;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for the game's list of players online. */
public class PlayerList {

	private final List<ServerPlayer> players = new ArrayList<>();

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public void placeNewPlayer(ServerPlayer player) {
		players.add(player);
	}

	public ServerPlayer getPlayer(UUID id) {
		return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
	}

	/**
	 * Names must match case exactly here, whereas the game ignores case.
	 */
	public ServerPlayer getPlayerByName(String name) {
		return players.stream().filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null);
	}
}
