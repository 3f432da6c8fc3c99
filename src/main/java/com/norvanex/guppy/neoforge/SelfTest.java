package com.norvanex.guppy.neoforge;

import com.norvanex.guppy.GuppyConfig;
import com.norvanex.guppy.watch.Exclusions;
import com.norvanex.guppy.watch.GuppyTicker;
import com.norvanex.guppy.watch.Sessions;
import com.norvanex.guppy.watch.TickWatch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A test that runs itself inside a real server. Requested by passing {@code -Dguppy.selftest=true}.
 *
 * <p>It first checks that vanilla's own ticks open no session, then ticks a furnace and a wheat crop the way
 * an accelerator would, and checks the sessions, exclusions and message formatting.
 *
 * <p>Then it drives the accelerator mods actually installed in {@code run/mods}: each one is put at a furnace
 * (and, for ProjectE's Watch of Flowing Time, in a player's hotbar), ticked by Minecraft's own schedulers, and
 * the sessions that appear are checked. When done, the server is halted.
 */
final class SelfTest {

    /** Where the test furnace sits, in the forced chunk. */
    private static final BlockPos FURNACE = new BlockPos(2, 200, 2);
    /** Wheat planted on farmland, for the random-tick check. */
    private static final BlockPos WHEAT = new BlockPos(5, 200, 5);
    /** Time for a server to start and stabilise before we start ticking on it. */
    private static final int SETTLE_TICKS = 40;
    /** And for whatever is being accelerated to have been noticed for a while. */
    private static final int LIVE_TICKS = 60;

    /**
     * Static state that carries the test across server ticks. stage goes 0, 1, 2, and each stageAt
     * is the tick on which its stage began.
     */
    private static boolean running;
    private static int stage;
    private static long stageAt;
    private static int startedBefore;
    private static int endedBefore;
    private static final List<String> FAILED = new ArrayList<>();
    private static int passed;

    private SelfTest() {}

    static boolean requested() {
        return Boolean.getBoolean("guppy.selftest");
    }

    /** Set the test up; drive it by calling {@link #tick} from the server tick forever after. */
    static void start(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Keep the furnace ticking while nobody is near it.
        level.setChunkForced(0, 0, true);

        level.setBlock(FURNACE, Blocks.FURNACE.defaultBlockState(), 3);
        // Wheat needs farmland beneath it, so the farmland is placed first.
        level.setBlock(WHEAT.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        level.setBlock(WHEAT, Blocks.WHEAT.defaultBlockState(), 3);

        running = true;
        stage = 0;
        stageAt = server.getTickCount();
        Sessions.LOG.info("=== Guppy self-test started ===");
    }

    /** Called every server tick; a no-op once the test has finished. */
    static void tick(MinecraftServer server) {
        if (!running) return;
        long now = server.getTickCount();
        try {
            // Stage 0 waits SETTLE_TICKS (40 ticks, about 2 s) before anything is checked.
            if (stage == 0 && now - stageAt >= SETTLE_TICKS) {
                vanillaLeftAlone();
                accelerate(server.overworld());
                stage = 1;
                stageAt = now;
            } else if (stage == 1 && now - stageAt >= 20L * (GuppyConfig.QUIET_SECONDS.get() + 3)) {
                closed();
                exclusions();
                messages();
                if (LiveMods.start(server)) {
                    stage = 2;
                    stageAt = now;
                } else {
                    // Nothing in run/mods to drive live; finish with the checks so far.
                    Sessions.LOG.info("Self-test: no accelerator mods in run/mods, so no live check");
                    finish(server);
                }
            } else if (stage == 2) {
                LiveMods.tick();
                if (now - stageAt >= LIVE_TICKS) {
                    live();
                    LiveMods.stop();
                    finish(server);
                }
            }
        } catch (Throwable t) {
            // A broken test must not leave the server ticking for ever.
            fail("self-test threw " + t);
            Sessions.LOG.error("Guppy self-test threw", t);
            finish(server);
        }
    }

    /**
     * A furnace and a wheat crop on farmland, left alone: vanilla's ticks are seen and open nothing.
     */
    private static void vanillaLeftAlone() {
        check("vanilla's block-entity pass was seen (the furnace ticked through our ticker)",
                TickWatch.blockEntityPassSeen);
        // Must hold before accelerate() runs. Otherwise the session counts below would be off.
        check("vanilla's own ticks opened no session", Sessions.startedCount() == 0 && Sessions.active().isEmpty());

        // The random-tick pass is only seen once a player is online, which a test run isn't, so turn it on here.
        if (!TickWatch.randomPassSeen) {
            Sessions.LOG.info("Self-test: no random-tick pass yet (no player online); enabling it for the test");
            // Without this flag, the random ticks made in accelerate() would not be counted, and
            // the "3 extra random ticks" check would fail.
            TickWatch.randomPassSeen = true;
        }

        // Baselines, so later checks count only the sessions this test starts and ends.
        startedBefore = Sessions.startedCount();
        endedBefore = Sessions.endedCount();
    }

    /** Tick the furnace and the wheat the way an accelerator would, and check the sessions that result. */
    private static void accelerate(ServerLevel level) throws Exception {
        BlockState furnace = level.getBlockState(FURNACE);
        BlockEntity be = level.getBlockEntity(FURNACE);
        check("the furnace has a block entity", be != null);
        if (be == null) return;

        // The acceleration: get our ticker and call it, the way an accelerator mod does, several times.
        BlockEntityTicker ticker = furnace.getTicker(level, be.getType());
        check("getTicker hands out our ticker on a server level", ticker instanceof GuppyTicker);
        // Ten ticks here plus five through the bound ticker make the 15 expected below.
        for (int i = 0; i < 10; i++) {
            ticker.tick(level, FURNACE, furnace, be);
        }

        // Some get that ticker back through the bound ticker on the chunk. Both must be counted alike.
        BlockEntityTicker bound = boundTicker(level, FURNACE);
        check("the chunk's bound ticker is ours (ProjectE's route)", bound instanceof GuppyTicker);
        // When no bound ticker is found, only 10 ticks happen and the count check of 15 fails.
        if (bound != null) {
            for (int i = 0; i < 5; i++) {
                bound.tick(level, FURNACE, furnace, be);
            }
        }

        // And random ticks: grow the crop the way a random-tick accelerator would, three times.
        BlockState wheat = level.getBlockState(WHEAT);
        for (int i = 0; i < 3; i++) {
            wheat.randomTick(level, WHEAT, level.getRandom());
        }

        List<Sessions.Session> active = Sessions.active();
        check("one session for the unattributed extra ticks", active.size() == 1);
        if (active.size() == 1) {
            Sessions.Session s = active.get(0);
            check("15 extra block-entity ticks counted (got " + s.blockEntityTicks() + ")",
                    s.blockEntityTicks() == 15);
            check("3 extra random ticks counted (got " + s.randomTicks() + ")", s.randomTicks() == 3);
            // The furnace and the wheat make the two blocks.
            check("2 blocks touched (got " + s.blocks() + ")", s.blocks() == 2);
            check("named the mod that did it (" + s.what + ")", s.what.contains("mod guppy-selftest"));
            check("said nobody could be named (" + s.who + ")", s.who.startsWith("unknown"));
            // Nobody was looking at the furnace, so there is nobody to tell.
            check("nobody is messaged when nobody is using it", s.target == null);
        }

        // The same extra ticks made while an entity is ticking belong to a session of that entity's own.
        ArmorStand stand = new ArmorStand(level, 2.5, 201.0, 2.5);
        // The finally restores null, so later ticks are not charged to the armor stand.
        TickWatch.tickingEntity = stand;
        try {
            for (int i = 0; i < 4; i++) {
                ticker.tick(level, FURNACE, furnace, be);
            }
        } finally {
            TickWatch.tickingEntity = null;
        }

        active = Sessions.active();
        check("an entity's extra ticks get a session of their own", active.size() == 2);
        if (active.size() == 2) {
            // Index 1 relies on active() listing sessions in the order they were opened.
            Sessions.Session s = active.get(1);
            check("named by the entity (" + s.what + ")", s.what.startsWith("entity minecraft:armor_stand"));
            check("4 ticks on the entity's session (got " + s.blockEntityTicks() + ")", s.blockEntityTicks() == 4);
        }
        // The unattributed session plus the armor stand's session make two, counted from the
        // baseline taken in vanillaLeftAlone().
        check("two sessions started", Sessions.startedCount() - startedBefore == 2);
    }

    /** The wrapper the level keeps for the block entity at {@code pos}, and the real ticker inside it, found by reflection. */
    private static BlockEntityTicker boundTicker(ServerLevel level, BlockPos pos) throws Exception {
        // A private field of Level, read by its name. Renaming it makes this throw, which tick()
        // reports as a failure.
        Field list = Level.class.getDeclaredField("blockEntityTickers");
        list.setAccessible(true);
        for (Object wrapper : (List<?>) list.get(level)) {
            if (wrapper instanceof TickingBlockEntity ticking && pos.equals(ticking.getPos())) {
                // The ticker sits two levels deep: the wrapper holds a bound object, and that
                // object holds the actual ticker.
                Object bound = field(wrapper, "ticker");
                Object ticker = field(bound, "ticker");
                return ticker instanceof BlockEntityTicker t ? t : null;
            }
        }
        return null;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Once things go quiet, both sessions are closed and nothing is left running. */
    private static void closed() {
        // Runs only after the wait in stage 1, so the quiet period has already passed.
        check("every session closed once it went quiet", Sessions.active().isEmpty());
        check("both sessions logged an end (got " + (Sessions.endedCount() - endedBefore) + ")",
                Sessions.endedCount() - endedBefore == 2);
    }

    /** Exclusion patterns match by mod id, class and item or block id. */
    private static void exclusions() {
        // The patterns cover a wildcard on both sides, a bare id and item ids, matching the cases
        // checked below.
        Exclusions ex = Exclusions.of(List.of("*sprinkler*", "*twerk*", "torcherino", "*watering_can*"));
        // A sprinkler's block entity is matched by block id.
        check("exclude: a sprinkler block by id", ex.excludes("cyclic", "com.lothrazar.cyclic.X", "cyclic:sprinkler"));
        // A twerk mod is recognised by the class that is doing it.
        check("exclude: a twerk mod by its class", ex.excludes("twerkitmeal", "com.x.TwerkHandler", ""));
        // A bare id is that mod's whole id, and does not match a different one that merely starts with it.
        check("exclude: a bare id is that mod only",
                ex.excludes("torcherino", "a.B", "") && !ex.excludes("torcherinoplus", "a.B", ""));
        // A "*" pattern matched against an item's id.
        check("exclude: a watering can item", ex.excludes("justdirethings", "a.B", "justdirethings:watering_can"));
        // And the patterns must not swallow the accelerators themselves.
        check("exclude: leaves the Watch of Flowing Time alone",
                !ex.excludes("projecte", "moze_intel.projecte.gameObjs.items.rings.TimeWatch",
                        "projecte:watch_of_flowing_time"));
        check("exclude: leaves Time in a Bottle alone",
                !ex.excludes("tiab", "org.mangorage.tiab.common.entities.TimeAcceleratorEntity",
                        "tiab:time_accelerator"));
    }

    /** The & codes in a message become colour codes; a {what} is a short name. */
    private static void messages() {
        // {player} is replaced by the second argument, and "&6" becomes the section-sign colour
        // code "§6".
        final var coloured = Announcer.format("&6Patience of a {player}", "Guppy", "x").getString();
        check("& codes become colour codes (" + coloured + ")",
                coloured.equals("§6Patience of a Guppy"));
        // {what} is the id alone, without the mod or a block's position.
        check("{what} is the short name",
                Announcer.thing("item projecte:watch_of_flowing_time (mod projecte: moze_intel.X)")
                        .equals("projecte:watch_of_flowing_time"));
        check("{what} of a block drops the position",
                Announcer.thing("block projecte:dm_pedestal at 1 2 3 (mod projecte: x)")
                        .equals("projecte:dm_pedestal"));
    }

    /** What the mods we found in run/mods actually looked like to us, read from the open sessions. */
    private static void live() {
        List<Sessions.Session> active = Sessions.active();
        for (Sessions.Session s : active) {
            Sessions.LOG.info("Self-test (live): #{} who: {} | what: {} | {}", s.id, s.who, s.what, s.tally());
        }
        // Each expectation is what a mod we found should look like; find the session that names it and
        // confirm it counted something.
        for (LiveMods.Expectation e : LiveMods.expected()) {
            Sessions.Session found = null;
            for (Sessions.Session s : active) {
                // When several sessions match, the last one in active() is kept.
                if (s.what.startsWith(e.whatContains())) found = s;
            }
            check("live: " + e.label() + " was caught and named", found != null);
            if (found != null) {
                check("live: " + e.label() + " counted extra ticks (" + found.tally() + ")",
                        found.blockEntityTicks() + found.randomTicks() > 0);
            }
        }
    }

    /**
     * Every check adds either to passed or to FAILED, so their sum is the total reported by
     * finish().
     */
    private static void check(String what, boolean ok) {
        if (ok) {
            passed++;
            Sessions.LOG.info("  PASS {}", what);
        } else {
            fail(what);
        }
    }

    private static void fail(String what) {
        FAILED.add(what);
        Sessions.LOG.error("  FAIL {}", what);
    }

    private static void finish(MinecraftServer server) {
        running = false;
        if (FAILED.isEmpty()) {
            Sessions.LOG.info("=== Guppy self-test PASSED ({} checks) ===", passed);
        } else {
            // The total is passes plus failures, for example "2 of 30".
            Sessions.LOG.error("=== Guppy self-test FAILED: {} of {} ===", FAILED.size(), passed + FAILED.size());
            for (String f : FAILED) Sessions.LOG.error("  - {}", f);
        }
        // The server is halted after every run, whether it passed, failed or threw.
        server.halt(false);
    }
}
