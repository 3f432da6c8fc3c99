package com.norvanex.guppy.watch;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The accelerations going on: one session per thing doing it and player
 * using it, logged as it starts, while it goes on and when it goes quiet.
 */
public final class Sessions {

	public static final Logger LOG = LoggerFactory.getLogger("Guppy");

	/** The config values the watch reads. */
	public record Settings(boolean log, int quietSeconds, int ongoingMinutes, int nearbyRadius, Exclusions exclusions) {
	}

	/** One thing speeding time up for one player, from its first extra tick to its going quiet. */
	public static final class Session {

		public final int id;

		public final String who;

		public final String what;

		/** {@code <dimension> x y z} of the first block. */
		public final String where;

		/** The player using it, who is told; null when nobody is. */
		public final UUID target;

		public final String targetName;

		public final ResourceKey<Level> level;

		public final BlockPos firstPos;

		private final String key;

		private final long started;

		private long lastTick;

		private long lastProgress;

		private int blockEntityTicks;

		private int randomTicks;

		private final Set<BlockPos> blocks = new HashSet<>();

		private Session(final String key, final int id, final String who, final String what, final UUID target,
				final ResourceKey<Level> level, final BlockPos firstPos, final long now) {
			this.key = key;
			this.id = id;
			this.who = who;
			this.what = what;
			this.where = Compat.dimension(level) + " " + TickWatch.xyz(firstPos);
			this.target = target;
			// Only a told player's name is kept as targetName; otherwise who may be an "unknown
			// (...)" text.
			this.targetName = target == null ? null : who;
			this.level = level;
			this.firstPos = firstPos;
			this.started = now;
			// lastTick is left at 0 here, and tick() sets it straight after opening; the first
			// progress line comes ongoingMinutes after opening.
			this.lastProgress = now;
		}

		public int blockEntityTicks() {
			return blockEntityTicks;
		}

		public int randomTicks() {
			return randomTicks;
		}

		/** How many distinct blocks were ticked. */
		public int blocks() {
			return blocks.size();
		}

		public long ageSeconds(final long now) {
			// Twenty ticks to a second, truncated: 619 ticks is 30 seconds.
			return (now - started) / 20;
		}

		public String tally() {
			return blockEntityTicks + " block-entity ticks, " + randomTicks + " random ticks, "
					+ blocks.size() + (blocks.size() == 1 ? " block" : " blocks");
		}
	}

	/** Read by TickWatch too; replaced whole on each config load. */
	static Settings settings = new Settings(true, 5, 5, 32, Exclusions.of(List.of()));

	/**
	 * Kept across server runs; serverStarted resets the rest of this state but not these.
	 */
	private static final List<Consumer<Session>> LISTENERS = new ArrayList<>();

	/** By key, in the order opened. */
	private static final Map<String, Session> ACTIVE = new LinkedHashMap<>();

	private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static MinecraftServer server;

	private static int nextId = 1;

	private static int started;

	private static int ended;

	private Sessions() {
	}

	public static void configure(final Settings settings) {
		Sessions.settings = settings;
	}

	/** Called with each session as it opens. */
	public static void onStart(final Consumer<Session> listener) {
		LISTENERS.add(listener);
	}

	/** The server's tick count. */
	public static long now() {
		return server == null ? 0 : server.getTickCount();
	}

	/** The wall clock, for the log. */
	public static String timestamp() {
		return LocalDateTime.now().format(WHEN);
	}

	/** E.g. {@code 45s}, {@code 2m 05s}, {@code 1h 02m}. */
	public static String duration(final long seconds) {
		// Past an hour the seconds are dropped: 3725 seconds is "1h 02m".
		if (seconds < 60) {
			return seconds + "s";
		}
		if (seconds < 3600) {
			return String.format("%dm %02ds", seconds / 60, seconds % 60);
		}
		return String.format("%dh %02dm", seconds / 3600, seconds / 60 % 60);
	}

	public static void serverStarted(final MinecraftServer server) {
		Sessions.server = server;
		ACTIVE.clear();
		nextId = 1;
		started = 0;
		ended = 0;
	}

	/** Ends every session, each with its summary. */
	public static void serverStopping() {
		// active() is a copy, so end() may remove from ACTIVE while this loops.
		for (final Session s : active()) {
			end(s);
		}
	}

	/** Ends the sessions quiet for quietSeconds, and logs progress for those going on. */
	public static void sweep() {
		final long now = now();
		final Settings s = settings;
		for (final Session session : active()) {
			// Quiet is counted from the last extra tick, in ticks: quietSeconds 5 is 100. Progress
			// comes every ongoingMinutes times 1200 ticks, and 0 turns progress lines off. Long
			// arithmetic keeps large settings from overflowing.
			if (now - session.lastTick >= s.quietSeconds() * 20L) {
				end(session);
			} else if (s.ongoingMinutes() > 0 && now - session.lastProgress >= s.ongoingMinutes() * 1200L) {
				session.lastProgress = now;
				log(session, "going on for " + duration(session.ageSeconds(now)), session.tally());
			}
		}
	}

	public static List<Session> active() {
		return new ArrayList<>(ACTIVE.values());
	}

	public static int startedCount() {
		return started;
	}

	public static int endedCount() {
		return ended;
	}

	/** One extra tick, opening the session of its key first if there is none. */
	static void tick(final String key, final String what, final String who, final UUID target,
			final Level level, final BlockPos pos, final boolean blockEntity) {
		final long now = now();
		Session s = ACTIVE.get(key);
		if (s == null) {
			// Ids count from 1 in each server run, in opening order.
			s = new Session(key, nextId++, who, what, target, level.dimension(), pos, now);
			ACTIVE.put(key, s);
			started++;
			log(s, "started", null);
			// Listeners run after the "started" line is logged and before this tick is counted.
			for (final Consumer<Session> listener : LISTENERS) {
				listener.accept(s);
			}
		}
		s.lastTick = now;
		// A set, so a block ticked many times counts once in blocks() but every time in the tick
		// counts.
		s.blocks.add(pos);
		if (blockEntity) {
			s.blockEntityTicks++;
		} else {
			s.randomTicks++;
		}
	}

	private static void end(final Session s) {
		ACTIVE.remove(s.key);
		ended++;
		// Measured to the last extra tick, not to now, so the quiet wait is not counted.
		log(s, "ended after " + duration((s.lastTick - s.started) / 20), s.tally());
	}

	/** A line in the shape of the tick-command line; the log setting turns these off, not the sessions. */
	private static void log(final Session s, final String event, final String tally) {
		if (settings.log()) {
			LOG.info("Tick acceleration #{} {} | who: {} | what: {} | where: {} | {}when: {}",
					s.id, event, s.who, s.what, s.where, tally == null ? "" : tally + " | ", timestamp());
		}
	}
}
