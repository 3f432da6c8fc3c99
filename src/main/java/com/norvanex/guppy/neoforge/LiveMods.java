package com.norvanex.guppy.neoforge;

import com.norvanex.guppy.watch.Sessions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Drives every accelerator mod present in {@code run/mods} on the running server, and records what Guppy is
 * then expected to report.
 *
 * <p>For each candidate we put one at a furnace, wind up whatever setters we can find generically, let
 * Minecraft tick it as it always does, and later check that a session appeared that names it.
 *
 * <p>Candidates are found by looking through the entity registry for ids containing "accelerat", not by a
 * list of mod ids, so a mod nobody knows about still gets tested.
 */
final class LiveMods {

    /** One thing to see reported, by a name that will be in a session then. */
    record Expectation(String label, String whatContains) {}

    /**
     * In chunk (1, 0), which start() forces, so the watch furnace keeps ticking with no player
     * near it.
     */
    private static final BlockPos WATCH_FURNACE = new BlockPos(20, 200, 4);
    private static final List<Expectation> EXPECTED = new ArrayList<>();
    private static FakePlayer watcher;

    private LiveMods() {}

    /**
     * @return true if at least one accelerator was placed, so there is something to check.
     */
    static boolean start(MinecraftServer server) {
        EXPECTED.clear();
        watcher = null;
        ServerLevel level = server.overworld();
        // Chunk (1, 0) covers x 16 to 31 and z 0 to 15. Together with chunk (0, 0), forced by
        // SelfTest, it holds every furnace placed here.
        level.setChunkForced(1, 0, true);

        // Furnaces go at x = 8, 11, 14, 17 and so on, three blocks apart, so each candidate's
        // summon box holds only its own entity.
        int col = 8;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            final String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            // Only non-vanilla ids containing "accelerat" are taken, which catches both
            // "accelerator" and "accelerate".
            if (id.startsWith("minecraft:") || !id.contains("accelerat")) continue;

            final BlockPos furnace = new BlockPos(col, 200, 10);
            col += 3;
            level.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), 3);

            // Summon it with a guess at the NBT fields accelerators commonly use.
            final String nbt = "{timesAccelerated:2,ticksRemaining:400,timeRate:4,remainingTime:400,position:[I;"
                    + furnace.getX() + "," + furnace.getY() + "," + furnace.getZ() + "]}";
            final String command = "summon " + id + " " + (furnace.getX() + 0.5) + " " + furnace.getY() + " "
                    + (furnace.getZ() + 0.5) + " " + nbt;
            Sessions.LOG.info("Self-test (live): /{}", command);
            // The count is taken before the command, so an entity already standing in the box is
            // not mistaken for a successful summon.
            final int before = level.getEntitiesOfClass(Entity.class, new AABB(furnace)).size();
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput(),
                    command);

            // If the command placed nothing, create and add the entity directly.
            final boolean summoned = level.getEntitiesOfClass(Entity.class, new AABB(furnace)).size() != before;
            // A candidate that neither the command nor spawn() could place gets no expectation, so
            // live() never looks for it.
            if (!summoned && !spawn(level, type, furnace)) {
                Sessions.LOG.warn("Self-test (live): could not spawn {}", id);
                continue;
            }
            // The expectation is used as a prefix. live() matches it with startsWith against the
            // session's "what".
            EXPECTED.add(new Expectation(id, "entity " + id));
        }

        // ProjectE's Watch of Flowing Time is neither a block nor an entity: it works from a player's inventory
        // and is switched on by a component. If the mod is present, put an active one in a fake player's hotbar.
        var watch = item("projecte:watch_of_flowing_time");
        var active = component("projecte:active");
        if (watch != null && active != null) {
            level.setBlock(WATCH_FURNACE, Blocks.FURNACE.defaultBlockState(), 3);
            // Held in a static field so tick() and stop() can reach the same fake player later.
            watcher = FakePlayerFactory.getMinecraft(level);
            watcher.setGameMode(GameType.CREATIVE);
            watcher.setPos(WATCH_FURNACE.getX() + 1.5, WATCH_FURNACE.getY(), WATCH_FURNACE.getZ() + 0.5);
            var stack = new ItemStack(watch);
            set(stack, active, Boolean.TRUE);
            watcher.getInventory().setItem(0, stack);
            EXPECTED.add(new Expectation("Watch of Flowing Time in a player's hotbar",
                    "item projecte:watch_of_flowing_time"));
        }
        // False when no candidate was placed and the watch was absent. SelfTest then finishes
        // without a live stage.
        return !EXPECTED.isEmpty();
    }

    private static boolean spawn(ServerLevel level, EntityType<?> type, BlockPos at) {
        var entity = type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) return false;
        entity.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Wind up whichever of these setters it has.
        for (String setter : new String[] {
                "setTimesAccelerated:2", "setTicksRemaining:400", "setTimeRate:4", "setRemainingTime:400"}) {
            // For "setTimeRate:4", nameValue[0] is "setTimeRate" and nameValue[1] is "4".
            final String[] nameValue = setter.split(":");
            try {
                // getMethod finds only public methods, inherited ones included, that take exactly
                // one int. Any other shape is skipped.
                entity.getClass().getMethod(nameValue[0], int.class).invoke(entity, Integer.parseInt(nameValue[1]));
            } catch (ReflectiveOperationException ignored) {
                // Not every accelerator has every setter.
            }
        }
        // Returns whether the level accepted the entity. start() treats false as a failed spawn.
        return level.addFreshEntity(entity);
    }

    /** Tick the fake player's inventory, as if somebody were holding the watch. */
    static void tick() {
        // Runs every server tick during stage 2 of SelfTest. This is the only thing that makes the
        // watch act.
        if (watcher != null) watcher.getInventory().tick();
    }

    static List<Expectation> expected() {
        return EXPECTED;
    }

    /** Empty the fake player's inventory and let go of it. */
    static void stop() {
        // The inventory is emptied so the watch stops acting even if the fake player stays around.
        if (watcher != null) {
            watcher.getInventory().clearContent();
        }
        watcher = null;
    }

    /**
     * The component type is looked up by id, so its value type is unknown here. The caller must
     * pass a value of the matching type, such as Boolean for "projecte:active".
     */
    @SuppressWarnings("unchecked")
    private static <T> void set(ItemStack stack, DataComponentType<?> type, T value) {
        stack.set((DataComponentType<T>) type, value);
    }

    private static Item item(String id) {
        // A linear scan by full id. Returns null when the mod is absent, and start() then skips
        // the watch.
        for (var i : BuiltInRegistries.ITEM) if (BuiltInRegistries.ITEM.getKey(i).toString().equals(id)) return i;
        return null;
    }

    private static DataComponentType<?> component(String id) {
        for (DataComponentType<?> t : BuiltInRegistries.DATA_COMPONENT_TYPE) {
            // String.valueOf keeps the comparison from throwing on a null key.
            if (id.equals(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t)))) return t;
        }
        return null;
    }
}
