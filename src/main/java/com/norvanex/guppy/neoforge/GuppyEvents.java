package com.norvanex.guppy.neoforge;

import com.norvanex.guppy.GuppyConfig;
import com.norvanex.guppy.watch.Compat;
import com.norvanex.guppy.watch.Recent;
import com.norvanex.guppy.watch.Sessions;
import com.norvanex.guppy.watch.TickWatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The NeoForge half: server lifecycle, who clicked or placed what, the
 * tick-rate commands worth logging, and {@code /guppy}.
 */
public final class GuppyEvents {

	/**
	 * Ticks with players online before checking, once, that vanilla's tick
	 * passes have been seen.
	 */
	private static final int HEALTH_CHECK_TICKS = 20 * 60;

	/**
	 * Replaced wholesale on each configure, never changed in place; empty until the first config
	 * load.
	 */
	private static List<String> commandPrefixes = List.of();

	private static int ticksWithPlayers;

	private static boolean healthChecked;

	private GuppyEvents() {
	}

	/** Reads the command prefixes to log; called on every config load and reload. */
	public static void configure() {
		final List<String> prefixes = new ArrayList<>();
		for (final String c : GuppyConfig.COMMANDS.get()) {
			final String p = normalise(c);
			if (!p.isEmpty()) {
				prefixes.add(p);
			}
		}
		// Blank entries are dropped, since an empty prefix would match every command.
		commandPrefixes = List.copyOf(prefixes);
	}

	// ---- lifecycle ----------------------------------------------------------

	@SubscribeEvent
	public static void onServerStarting(final ServerStartingEvent event) {
		// Reset on every start, so the one-time health check runs again after an in-process
		// restart.
		TickWatch.serverStarting(event.getServer().getRunningThread());
		ticksWithPlayers = 0;
		healthChecked = false;
	}

	@SubscribeEvent
	public static void onServerStarted(final ServerStartedEvent event) {
		Sessions.serverStarted(event.getServer());

		// The self-test, if asked for.
		if (SelfTest.requested()) {
			SelfTest.start(event.getServer());
		}
	}

	@SubscribeEvent
	public static void onServerStopping(final ServerStoppingEvent event) {
		Sessions.serverStopping();
	}

	@SubscribeEvent
	public static void onServerStopped(final ServerStoppedEvent event) {
		// Cleared only once the server has fully stopped, after the stopping event has let
		// Sessions finish up.
		TickWatch.serverStopped();
		Recent.clear();
		Announcer.clear();
	}

	@SubscribeEvent
	public static void onServerTick(final ServerTickEvent.Post event) {
		final MinecraftServer server = event.getServer();

		// Once a second is plenty: the quiet window is seconds long.
		if (server.getTickCount() % 20 == 0) {
			Sessions.sweep();
		}

		// After a minute of play, warn once if either hook has never fired.
		if (!healthChecked && server.getPlayerCount() > 0 && ++ticksWithPlayers >= HEALTH_CHECK_TICKS) {
			healthChecked = true;
			healthCheck();
		}

		// Runs every tick, whether or not a self-test was started.
		SelfTest.tick(server);
	}

	private static void healthCheck() {
		if (!TickWatch.blockEntityPassSeen) {
			Sessions.LOG.warn(
					"Guppy has not seen vanilla's block-entity pass after a minute of play, so it is not watching block-entity acceleration. "
							+ "Another mod may have changed Level.tickBlockEntities."
			);
		}
		if (!TickWatch.randomPassSeen) {
			Sessions.LOG.warn(
					"Guppy has not seen vanilla's random-tick pass after a minute of play, so it is not watching random-tick acceleration. "
							+ "Is randomTickSpeed 0, or has another mod changed ServerLevel.tickChunk?"
			);
		}
	}

	// ---- attribution --------------------------------------------------------

	/** The entity being ticked is what an extra tick asked for inside its tick is put down to. */
	@SubscribeEvent
	public static void onEntityTick(final EntityTickEvent.Pre event) {
		TickWatch.tickingEntity = event.getEntity();
	}

	@SubscribeEvent
	public static void onEntityTicked(final EntityTickEvent.Post event) {
		TickWatch.tickingEntity = null;
	}

	/** A player's tick ticks their inventory, so an item's extra ticks are put down to them. */
	@SubscribeEvent
	public static void onPlayerTick(final PlayerTickEvent.Pre event) {
		TickWatch.tickingEntity = event.getEntity();
	}

	@SubscribeEvent
	public static void onPlayerTicked(final PlayerTickEvent.Post event) {
		TickWatch.tickingEntity = null;
	}

	/** Remembers which player last clicked a block, and with what. */
	@SubscribeEvent
	public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
		// Both sides fire this; only server players are recorded.
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		String item;
		final ItemStack held = event.getItemStack();
		if (held.isEmpty()) {
			item = "an empty hand";
		} else {
			// The item id is what later shows as {what}.
			item = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
		}
		Recent.clicked(
				player.level().dimension(),
				event.getPos(),
				new Recent.Touch(player.getUUID(), Compat.name(player), item, Sessions.now())
		);
	}

	@SubscribeEvent
	public static void onPlace(final BlockEvent.EntityPlaceEvent event) {
		// Client-side or non-player placements, such as by dispensers, are not recorded.
		if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		final String block = BuiltInRegistries.BLOCK.getKey(event.getPlacedBlock().getBlock()).toString();
		Recent.placed(
				level.dimension(),
				event.getPos(),
				new Recent.Touch(player.getUUID(), Compat.name(player), block, Sessions.now())
		);
	}

	// ---- tick commands ------------------------------------------------------

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onCommand(final CommandEvent event) {
		if (event.isCanceled() || !GuppyConfig.LOG_COMMANDS.get() || commandPrefixes.isEmpty()) {
			return;
		}
		final String command = normalise(event.getParseResults().getReader().getString());
		boolean watched = false;
		for (final String prefix : commandPrefixes) {
			// Whole-word match: "tick rate" matches "tick rate 40" but not "tick rates".
			if (command.equals(prefix) || command.startsWith(prefix + " ")) {
				watched = true;
				break;
			}
		}
		if (!watched) {
			return;
		}

		final CommandSourceStack source = event.getParseResults().getContext().getSource();
		// Position floored to block coordinates, so negative values round down: -0.5 becomes -1.
		final Vec3 at = source.getPosition();
		Sessions.LOG.info(
				"Tick command | who: {} | command: /{} | where: {} {} {} {} | when: {}",
				source.getTextName(),
				event.getParseResults().getReader().getString().replaceFirst("^/", ""),
				Compat.dimension(source.getLevel().dimension()),
				(int) Math.floor(at.x),
				(int) Math.floor(at.y),
				(int) Math.floor(at.z),
				Sessions.timestamp()
		);
	}

	// ---- /guppy -------------------------------------------------------------

	@SubscribeEvent
	public static void onRegisterCommands(final RegisterCommandsEvent event) {
		GuppyCommands.register(event.getDispatcher());
	}

	/**
	 * Trimmed, lower-case, single-spaced, no leading slash: so that
	 * {@code "/Tick Rate 40"} and {@code "tick  rate"} match the same thing,
	 * and so that sending a command to the console, which has no slash to give,
	 * still matches.
	 */
	private static String normalise(final String command) {
		String c = command.trim();
		if (c.startsWith("/")) {
			c = c.substring(1);
		}
		// Uses Locale.ROOT so lower-casing does not depend on the server's locale.
		return c.replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}
}
