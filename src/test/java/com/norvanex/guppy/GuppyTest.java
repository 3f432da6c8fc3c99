package com.norvanex.guppy;

import static org.junit.jupiter.api.Assertions.*;

import com.norvanex.guppy.watch.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.*;

/** Each job through the stand-in server and its console, ticked as fast as it goes, then the rules they rest on. */
class GuppyTest {

	private static final Path CONFIG = Path.of("target/test-run/config/guppy-common.toml");

	/** The config as the load left it, put back after each test. */
	private static final String LOADED;

	private static MinecraftServer server;

	static {
		try {
			// An owner's edit (a value changed, one bad) before the one load of the JVM.
			Files.createDirectories(CONFIG.getParent());
			// random is changed, audience is invalid, and quietSeconds 1 lets sessions end within
			// a second.
			Files.writeString(CONFIG, "[messages]\nrandom = false\naudience = \"bogus\"\n[log]\nquietSeconds = 1\n");
			ModLoader.load(CONFIG.getParent().getParent());
			// Read after the load, so it holds the file as the loader wrote it back, with every
			// key, the comments, and the bad audience reset.
			LOADED = Files.readString(CONFIG);
		} catch (final Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@BeforeEach
	void start() {
		server = new MinecraftServer();
		server.startServer();
	}

	@AfterEach
	void stop() throws IOException {
		server.stopServer();
		// With no edits, this puts the loaded config back for the next test.
		config();
	}

	/** Console lines, then ticks; what was printed and logged. */
	private static String run(final int ticks, final String... lines) {
		final PrintStream out = System.out;
		final PrintStream err = System.err;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// System.out is already the buffer here, so both streams land in it; this line must follow
		// setOut.
		System.setErr(System.out);
		try {
			for (final String line : lines) {
				Main.console(server, line);
			}
			// Stops early once the server halts, as it does in the self-test.
			for (int i = 0; i < ticks && server.isRunning(); i++) {
				server.tickServer();
			}
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	/** Edits the loaded file, as an owner would (key, value, ...), and reloads it. */
	private static void config(final String... edits) throws IOException {
		// Each call starts from the loaded file, so edits from earlier calls are gone unless they
		// are repeated.
		String file = LOADED;
		for (int i = 0; i < edits.length; i += 2) {
			// Values go in as TOML text, so strings carry their quotes; only the first line of
			// each key is changed.
			file = file.replaceFirst("(?m)^(\\s*" + edits[i] + " = ).*$", "$1" + edits[i + 1]);
		}
		Files.writeString(CONFIG, file);
		// Dated 5 seconds ahead, so the file is newer than any earlier load whatever the timestamp
		// resolution.
		Files.setLastModifiedTime(CONFIG, FileTime.fromMillis(System.currentTimeMillis() + 5000));
		ModConfig.reloadChanged();
	}

	private static String bottle(final int x) {
		return run(3, "place Steve " + x + " 200 2 minecraft:furnace", "give Steve tiab:time_in_a_bottle",
				"use Steve " + x + " 200 2");
	}

	/** Jobs 1, 2, 9: the mixin applied; the file whole, the edit kept, the bad value put back; a reload reaches the mod. */
	@Test
	void loadsWithItsConfigAndLogsTickCommands() throws IOException {
		assertTrue(Blocks.FURNACE.defaultBlockState().getTicker(server.overworld(), BlockEntityType.FURNACE) instanceof GuppyTicker);
		for (final String s : List.of("[broadcast]", "#Seconds before the same player is called out again", "random = false",
				"audience = \"PLAYER\"", "quietSeconds = 1", "\"*fertiliz*\"]")) {
			assertTrue(LOADED.contains(s), s);
		}
		// "tick rates" is not the tick command, so only the first line is logged.
		String out = run(0, "tick rate 40", "tick rates 40");
		assertTrue(out.contains("Tick command | who: Server | command: /tick rate 40 | where: minecraft:overworld 0 0 0 | when: "), out);
		assertFalse(out.contains("/tick rates"), out);
		// From here only say is a logged command.
		config("commands", "[\"say\"]");
		out = run(0, "say hi", "tick rate 40");
		assertTrue(out.contains("command: /say hi") && !out.contains("/tick rate"), out);
	}

	/** Jobs 3, 5, 6, 8, 10: a bottle on a furnace is logged, told, called out and listed; again in the cooldown, told nothing. */
	@Test
	void aBottleIsLoggedToldListedAndEnded() {
		String out = run(0, "join Steve 0 200 0", "join Alex 10 200 0") + bottle(2);
		assertTrue(out.contains("#1 started | who: Steve | what: entity tiab:time_accelerator at 2 200 2 (mod tiab: "
				+ "org.mangorage.tiab.common.entities.TimeAcceleratorEntity) | where: minecraft:overworld 2 200 2 | when: "), out);
		assertTrue(out.contains("[Steve] Patience of a Guppy") && out.contains("[Steve, action bar] Patience of a Guppy")
				&& out.contains("[Alex] Steve has the patience of a guppy") && !out.contains("[Steve] Steve has"), out);
		// Before op, the command is hidden as unknown; after op, the list shows session #1.
		out = run(0, "as Steve guppy", "op Steve", "as Steve guppy");
		assertTrue(out.contains("[Steve] Unknown or incomplete command: guppy")
				&& out.contains("[Steve] #1 0s | Steve | entity tiab:time_accelerator at 2 200 2"), out);
		// A second bottle within the cooldown tells nobody; the 640 ticks, 32 seconds, let #1 go
		// quiet and end.
		out = bottle(5) + run(640);
		assertTrue(out.contains("Tick acceleration #2 started") && !out.contains("Patience"), out);
		// The bottle's 30 seconds, then quietSeconds as loaded: 1.
		assertTrue(out.contains("Tick acceleration #1 ended after 29s | who: Steve"), out);
	}

	/** Jobs 5, 6, 8: the watch is its holder's; the pedestal, clicked long ago, its placer's, told nothing; progress, then quiet. */
	@Test
	void theWatchAndThePedestalAreAttributed() throws IOException {
		config("ongoingMinutes", "1");
		String out = run(40, "join Steve 0 200 0", "join Alex 30 200 30", "place Steve 2 200 2 minecraft:furnace",
				"give Steve projecte:watch_of_flowing_time", "use Steve 2 200 2", "place Alex 40 200 40 projecte:dm_pedestal",
				"use Alex 40 200 40");
		assertTrue(out.contains("who: Steve | what: item projecte:watch_of_flowing_time (mod projecte: moze_intel."), out);
		// 1230 ticks pass a minute, so Alex's early click no longer counts and the placer is named
		// instead; one progress line is due. The new furnace is the first block sped up, hence
		// where.
		out = run(1230, "place Steve 41 200 40 minecraft:furnace");
		assertTrue(out.contains("#2 started | who: Alex | what: block projecte:dm_pedestal at 40 200 40 (mod projecte: "
				+ "moze_intel.projecte.gameObjs.block_entities.PedestalBlockEntity) | where: minecraft:overworld 41 200 40")
				&& out.contains("#2 going on for 1m 00s | who: Alex") && !out.contains("Patience"), out);
		// "1m 0" accepts any ending from 1m 00s to 1m 09s.
		assertTrue(run(40, "use Alex 40 200 40").contains("#2 ended after 1m 0"));
	}

	/** Job 4: vanilla's random ticks are seen and open nothing (the self-test counts extra ones). */
	@Test
	void randomTicksAreWatched() {
		run(0, "join Steve 0 200 0");
		for (int x = 1; x <= 16; x++) {
			run(0, "place Steve " + x + " 200 8 minecraft:wheat");
		}
		// 1000 ticks of vanilla's random ticks on 16 wheat open no session.
		assertFalse(run(1000).contains("Tick acceleration"));
		assertTrue(TickWatch.randomPassSeen);
	}

	/** Job 11: after a minute with a player on, the pass never seen is warned of, once. */
	@Test
	void healthCheck() {
		final String out = run(2500, "join Steve 0 200 0", "place Steve 2 200 2 minecraft:furnace");
		// split gives two parts exactly when the warning appears once.
		assertEquals(2, out.split("not seen vanilla's random-tick pass").length, out);
		assertFalse(out.contains("block-entity pass after"), out);
	}

	/** Job 12: the self-test, live stage included, passes and halts the server. */
	@Test
	void selfTest() {
		server.stopServer();
		// Set only around the start, so later servers do not run the self-test.
		System.setProperty("guppy.selftest", "true");
		server = new MinecraftServer();
		server.startServer();
		System.clearProperty("guppy.selftest");
		final String out = run(1000);
		assertTrue(out.contains("PASS live: tiab:time_accelerator was caught") && out.contains("self-test PASSED"), out);
		assertFalse(server.isRunning());
	}

	/** An extra tick counts once its pass was seen and while its kind is on; unattributed, it names the nearest player. */
	@Test
	void extraTicksCountOnceSeenAndWhileOn() {
		final ServerLevel level = server.overworld();
		final BlockPos pos = new BlockPos(2, 200, 2);
		run(0, "join Steve 0 200 0", "place Steve 2 200 2 minecraft:furnace");
		final Runnable extra = () -> Blocks.FURNACE.defaultBlockState().getTicker(level, BlockEntityType.FURNACE)
				.tick(level, pos, level.getBlockState(pos), level.getBlockEntity(pos));
		// Before any server tick vanilla's pass is unseen, so this tick does not count.
		extra.run();
		run(1);
		// Not reset between tests, so it is turned back on below.
		TickWatch.configure(false, true);
		extra.run();
		assertTrue(TickWatch.blockEntityPassSeen && Sessions.active().isEmpty());
		TickWatch.configure(true, true);
		extra.run();
		// The asker is this test, under com.norvanex.guppy., and no entity or block is ticking, so
		// only the nearest player names it: Steve, about 3.57 blocks away, shown as 4.
		assertEquals("unknown (nearest player: Steve, 4 blocks away)", Sessions.active().get(0).who);
	}

	/** Each audience; the call-out goes to everyone else not told, never the player called out; no cooldown at 0. */
	@Test
	void audiences() throws IOException {
		// Bob is far outside the nearby radius.
		run(0, "join Steve 0 200 0", "join Alex 10 200 0", "join Bob 300 200 300");
		config("audience", "\"NEARBY\"");
		String out = bottle(2);
		assertTrue(out.contains("[Alex] Patience") && out.contains("[Bob] Steve has") && !out.contains("[Alex] Steve has")
				&& !out.contains("[Bob] Patience") && !out.contains("[Steve] Steve has"), out);
		config("audience", "\"EVERYONE\"", "cooldownSeconds", "0");
		out = bottle(5);
		assertTrue(out.contains("[Bob] Patience") && out.contains("[Steve] Patience") && !out.contains("Steve has"), out);
		// cooldownSeconds is given again, since each edit starts from the loaded file.
		config("audience", "\"NONE\"", "cooldownSeconds", "0");
		out = bottle(8);
		assertTrue(!out.contains("Patience") && out.contains("[Alex] Steve has") && out.contains("[Bob] Steve has")
				&& !out.contains("[Steve] Steve has"), out);
	}

	/** A star is anything, any case; no star is that whole string; blank globs are dropped. */
	@Test
	void exclusionGlobs() {
		final Exclusions ex = Exclusions.of(List.of("*Sprinkler*", "torcherino", " "));
		// Star globs ignore case, and "torcherino" matches the whole mod id.
		assertTrue(ex.excludes("x", "a.b", "mod:big_sprinkler") && ex.excludes("torcherino", "a.b", ""));
		// The blank glob was dropped, so an empty id is not excluded.
		assertFalse(ex.excludes("torcherinoplus", "a.b", "") || ex.excludes("x", "a.b", ""));
	}
}
