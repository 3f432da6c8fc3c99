package net.minecraft.server;

import java.io.*;
import java.nio.file.Path;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Stand-in for the game's dedicated server: loads the mods, runs a server in run/ and reads the console. */
public final class Main {

	private Main() {
	}

	public static void main(String[] args) throws Exception {
		// The server's own log settings, over those Maven leaves behind when run in its JVM.
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
		System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
		ModLoader.load(Path.of("run"));
		MinecraftServer server = new MinecraftServer();
		// A daemon, so that a halted server ends the process while this still waits for a line.
		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					String typed = line;
					server.execute(() -> console(server, typed));
				}
			} catch (Exception e) {
				System.out.println("Console closed: " + e);
			}
		}, "Server console handler");
		console.setDaemon(true);
		console.start();
		Thread thread = new Thread(server::runServer, "Server thread");
		thread.start();
		thread.join();
	}

	/** One console line: a player's action, a command as a player, or a command as the console. */
	public static void console(MinecraftServer server, String line) {
		// Only the default branch matches the game's console, which runs each line as a command;
		// the other words are actions found only here.
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0]) {
				case "" -> {
				}
				case "join" -> {
					ServerPlayer p = new ServerPlayer(server.overworld(), w[1]);
					p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
					server.getPlayerList().placeNewPlayer(p);
					System.out.println(w[1] + " joined the game");
				}
				case "op" -> {
					player(server, w[1]).permissionLevel = Commands.LEVEL_OWNERS;
					System.out.println("Made " + w[1] + " a server operator");
				}
				case "give" -> {
					Item item = BuiltInRegistries.ITEM.getValue(ResourceLocation.parse(w[2]));
					if (item == null || !player(server, w[1]).getInventory().add(new ItemStack(item))) {
						throw new IllegalArgumentException("no such item, or no free slot");
					}
					System.out.println("Gave [" + w[2] + "] to " + w[1]);
				}
				case "use" -> {
					ServerPlayer p = player(server, w[1]);
					BlockPos pos = pos(w);
					ItemStack stack = p.getInventory().getSelected();
					// Cancelling this event changes nothing here, and the held item is tried
					// before the block, whereas NeoForge stops a cancelled click and the game lets
					// the block act first unless the player sneaks.
					NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, pos, stack));
					BlockState state = p.level().getBlockState(pos);
					if (stack.isEmpty() || !stack.getItem().useOn(p, stack, pos)) {
						state.getBlock().useWithoutItem(state, p.level(), pos, p);
					}
				}
				case "place" -> {
					ServerPlayer p = player(server, w[1]);
					Block block = BuiltInRegistries.BLOCK.getValue(ResourceLocation.parse(w[5]));
					if (block == null) {
						throw new IllegalArgumentException("no such block");
					}
					BlockPos pos = pos(w);
					p.level().setBlock(pos, block.defaultBlockState(), 3);
					// A cancelled place event keeps the block here, where NeoForge undoes a
					// cancelled placement.
					NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(pos, block.defaultBlockState(), p.level(), p));
				}
				case "as" -> server.getCommands().performPrefixedCommand(
						player(server, w[1]).createCommandSourceStack(), line.trim().split("\\s+", 3)[2]);
				default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
			}
		} catch (RuntimeException e) {
			System.out.println("Could not do '" + line.trim() + "': " + e.getMessage());
		}
	}

	private static ServerPlayer player(MinecraftServer server, String name) {
		ServerPlayer p = server.getPlayerList().getPlayerByName(name);
		if (p == null) {
			throw new IllegalArgumentException("no player named " + name);
		}
		return p;
	}

	private static BlockPos pos(String[] w) {
		return new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
	}
}
