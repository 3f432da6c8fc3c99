package net.minecraft.server;

import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.commands.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.*;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Stand-in for the game's server: one overworld, its players, commands, and 20 ticks a second. */
public class MinecraftServer {

	/** The game's own blocks and entity types register as their classes load, so they load before any server runs. */
	private static final List<Object> BOOTSTRAP = List.of(Blocks.AIR, EntityType.ARMOR_STAND);

	private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);

	private final PlayerList playerList = new PlayerList();

	private final Commands commands = new Commands();

	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	private volatile boolean running;
	private Thread runningThread;
	private int tickCount;

	public void runServer() {
		startServer();
		long next = System.nanoTime();
		while (running) {
			tickServer();
			next += 50_000_000L;
			LockSupport.parkNanos(next - System.nanoTime());
		}
		stopServer();
	}

	public void startServer() {
		runningThread = Thread.currentThread();
		running = true;
		ServerLifecycleHooks.currentServer = this;
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
		NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
		NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
	}

	public void tickServer() {
		tickCount++;
		for (Runnable task; (task = tasks.poll()) != null;) {
			task.run();
		}
		// Config files are looked at once a second, as a file watcher would.
		if (tickCount % 20 == 0) {
			ModConfig.reloadChanged();
		}
		overworld.tick();
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
	}

	public void stopServer() {
		NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
		ServerLifecycleHooks.currentServer = null;
	}

	/**
	 * waitForShutdown is ignored here, whereas the game's halt with true also waits for the server
	 * thread to end.
	 */
	public void halt(boolean waitForShutdown) {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	public Thread getRunningThread() {
		return runningThread;
	}

	public int getTickCount() {
		return tickCount;
	}

	public int getPlayerCount() {
		return playerList.getPlayers().size();
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		// Only the overworld exists here, so any other dimension gives null, where the game also
		// has the nether and the end.
		return dimension.equals(Level.OVERWORLD) ? overworld : null;
	}

	public Commands getCommands() {
		return commands;
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, overworld, new Vec3(0, 0, 0), "Server", Commands.LEVEL_OWNERS, null, false);
	}
}
