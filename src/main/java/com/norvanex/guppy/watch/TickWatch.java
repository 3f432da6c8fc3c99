package com.norvanex.guppy.watch;

import java.lang.StackWalker.StackFrame;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tells vanilla's own ticks from extra ones by who called them, and puts each
 * extra tick down to a thing, a mod, a class and a player.
 */
public final class TickWatch {

	/** Set once vanilla's own block-entity pass has been seen ticking through a GuppyTicker. */
	public static boolean blockEntityPassSeen;

	/** Set once vanilla's own random-tick pass has been seen. */
	public static boolean randomPassSeen;

	/** The entity or player being ticked right now, set around each entity's tick. */
	public static Entity tickingEntity;

	/** The block vanilla's pass is ticking right now, or null. */
	static BlockPos tickingPos;

	static BlockState tickingState;

	private static final String TICKER = GuppyTicker.class.getName();

	private static final String BLOCK_STATE = "net.minecraft.world.level.block.state.BlockBehaviour$BlockStateBase";

	/** The game's, loader's and JDK's packages, and Guppy's own watch and mixin code: never the asker. */
	private static final String[] NOT_ASKING = {
			"net.minecraft.", "net.neoforged.", "com.mojang.", "org.spongepowered.", "java.", "jdk.", "sun.",
			"com.norvanex.guppy.watch.", "com.norvanex.guppy.mixin."
	};

	/**
	 * Class references are kept so getDeclaringClass works in extra(); without this option it
	 * throws UnsupportedOperationException.
	 */
	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private static boolean blockEntities = true;

	private static boolean randomTicks = true;

	/**
	 * Null before serverStarting and after serverStopped, so no thread matches and every tick is
	 * ignored.
	 */
	private static Thread serverThread;

	private TickWatch() {
	}

	public static void configure(final boolean blockEntities, final boolean randomTicks) {
		TickWatch.blockEntities = blockEntities;
		TickWatch.randomTicks = randomTicks;
	}

	/** Only ticks on this thread count. */
	public static void serverStarting(final Thread thread) {
		serverThread = thread;
	}

	/** Forgets everything, so a server started again in the same JVM begins afresh. */
	public static void serverStopped() {
		serverThread = null;
		blockEntityPassSeen = false;
		randomPassSeen = false;
		tickingEntity = null;
		tickingPos = null;
		tickingState = null;
	}

	/**
	 * A block-entity tick from {@link GuppyTicker}; true when it is vanilla's own, so that the
	 * ticker can mark the block as the one ticking now.
	 */
	static boolean blockEntityTick(final Level level, final BlockPos pos) {
		if (Thread.currentThread() != serverThread) {
			return false;
		}
		// The chunk's bound ticker and its wrapper stand between vanilla's pass and the ticker.
		final boolean vanilla = caller(TICKER, "tick", "net.minecraft.world.level.chunk.LevelChunk$")
				.equals("net.minecraft.world.level.Level.tickBlockEntities");
		// No tick counts as extra until vanilla's own pass has been seen once through this same
		// check.
		if (vanilla) {
			blockEntityPassSeen = true;
		} else if (blockEntities && blockEntityPassSeen) {
			extra(level, pos, true);
		}
		return vanilla;
	}

	/** Called by the mixin before every random tick. */
	public static void randomTick(final ServerLevel level, final BlockPos pos) {
		if (Thread.currentThread() != serverThread) {
			return;
		}
		// No frames are skipped here, so tickChunk must call randomTick directly to count as
		// vanilla.
		if (caller(BLOCK_STATE, "randomTick", null).equals("net.minecraft.server.level.ServerLevel.tickChunk")) {
			randomPassSeen = true;
		} else if (randomTicks && randomPassSeen) {
			extra(level, pos, false);
		}
	}

	/** "class.method" of the frame that called the given method, past frames of classes starting with {@code skip}. */
	private static String caller(final String owner, final String method, final String skip) {
		// Frames run newest first, so the innermost owner.method call is found. "" when none is
		// found, which never equals a vanilla name and so counts as not vanilla.
		return WALKER.walk(frames -> frames
				.dropWhile(f -> !(f.getClassName().equals(owner) && f.getMethodName().equals(method)))
				.skip(1)
				.dropWhile(f -> skip != null && f.getClassName().startsWith(skip))
				.findFirst()
				.map(f -> f.getClassName() + "." + f.getMethodName())
				.orElse(""));
	}

	/** Works out what, whose and who for an extra tick, and hands it to Sessions unless excluded. */
	private static void extra(final Level level, final BlockPos pos, final boolean blockEntity) {
		// The newest frame outside NOT_ASKING; null when every frame belongs to the game, the JDK
		// or Guppy's watch code.
		final Class<?> asking = WALKER.walk(frames -> frames
				.map(StackFrame::getDeclaringClass)
				.filter(c -> !notAsking(c.getName()))
				.findFirst()
				.orElse(null));
		final String className = asking == null ? "unknown" : asking.getName();
		final Entity entity = tickingEntity;
		final String item = asking == null ? null : item(asking);
		String id = "";
		String thing = null;
		BlockPos at = null;
		// An item class asking wins over the ticking entity, which is then taken as its holder;
		// the entity in turn wins over the block.
		if (item != null) {
			id = item;
			thing = "item " + id;
		} else if (entity != null) {
			id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
			at = entity.blockPosition();
			thing = "entity " + id + " at " + xyz(at);
		} else if (tickingPos != null) {
			// tickingState is set together with tickingPos, so it is not null here.
			id = BuiltInRegistries.BLOCK.getKey(tickingState.getBlock()).toString();
			at = tickingPos;
			thing = "block " + id + " at " + xyz(at);
		}

		final String mod;
		if (className.startsWith("com.norvanex.guppy.")) {
			// Only the self-test asks for ticks among Guppy's own classes.
			mod = "guppy-selftest";
		} else if (!id.isEmpty()) {
			// A registry id always holds a colon: "tiab:time_accelerator" gives "tiab".
			mod = id.substring(0, id.indexOf(':'));
		} else if (asking != null && asking.getModule().getName() != null) {
			mod = asking.getModule().getName();
		} else {
			mod = "unknown";
		}
		final Sessions.Settings settings = Sessions.settings;
		// Checked before Sessions, so an excluded tick neither opens a session nor counts toward
		// one.
		if (settings.exclusions().excludes(mod, className, id)) {
			return;
		}
		final String what = thing == null
				? "mod " + mod + ": " + className
				: thing + " (mod " + mod + ": " + className + ")";

		// Who: the player ticking an item; for an entity or block the one who clicked it lately
		// (the only kind of who that is told), else the one who placed it; else nobody named.
		String who = null;
		UUID target = null;
		if (item != null && entity instanceof ServerPlayer player) {
			who = Compat.name(player);
			target = player.getUUID();
		} else if (at != null) {
			final Recent.Touch click = Recent.click(level.dimension(), at);
			final Recent.Touch placed = Recent.placement(level.dimension(), at);
			// A click counts only within quietSeconds, so 5 gives 100 ticks. A placement has no
			// age limit and never makes a target.
			if (click != null && Sessions.now() - click.when() <= settings.quietSeconds() * 20L) {
				who = click.name();
				target = click.player();
			} else if (placed != null) {
				who = placed.name();
			}
		}
		if (who == null) {
			// Measured from the tick's pos, even when at is set.
			who = "unknown (" + nearest(level, pos, settings.nearbyRadius()) + ")";
		}
		// An item's session is its user's; an entity or block is one thing whoever is named for it.
		Sessions.tick(what + "|" + (item == null ? "" : target), what, who, target, level, pos, blockEntity);
	}

	private static boolean notAsking(final String className) {
		for (final String prefix : NOT_ASKING) {
			if (className.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** The id of the item of this class, or null when it is no item's. */
	private static String item(final Class<?> asking) {
		if (Item.class.isAssignableFrom(asking)) {
			// A linear scan of the registry. The first item whose class is exactly asking wins, so
			// a class shared by several items gives one id.
			for (final Item i : BuiltInRegistries.ITEM) {
				if (i.getClass() == asking) {
					return BuiltInRegistries.ITEM.getKey(i).toString();
				}
			}
		}
		return null;
	}

	private static String nearest(final Level level, final BlockPos pos, final int radius) {
		ServerPlayer best = null;
		// Starts at radius squared, so only players within radius count: 32 gives 1024.
		double bestSqr = (double) radius * radius;
		// The level must be a ServerLevel, or the cast throws.
		for (final ServerPlayer p : ((ServerLevel) level).players()) {
			// Measured to the block's centre: a player at 0 200 0 and a block at 2 200 2 are
			// sqrt(12.75), about 3.57, apart, shown as 4.
			final double d = p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
			if (d <= bestSqr) {
				best = p;
				bestSqr = d;
			}
		}
		return best == null
				? "no player within " + radius + " blocks"
				: "nearest player: " + Compat.name(best) + ", " + Math.round(Math.sqrt(bestSqr)) + " blocks away";
	}

	static String xyz(final BlockPos pos) {
		return pos.getX() + " " + pos.getY() + " " + pos.getZ();
	}
}
