/*
 * Wires the mod into NeoForge when it is constructed. It registers the config spec as a local
 * file, listens on the mod bus for that spec loading or reloading, registers GuppyEvents' static
 * handlers on the game bus, and gives Sessions the Announcer as the callback to run when a session
 * starts. Each load or reload calls apply, which copies the current values into TickWatch,
 * Sessions and GuppyEvents.
 */
package com.norvanex.guppy;

import com.norvanex.guppy.neoforge.Announcer;
import com.norvanex.guppy.neoforge.GuppyEvents;
import com.norvanex.guppy.watch.Exclusions;
import com.norvanex.guppy.watch.Sessions;
import com.norvanex.guppy.watch.TickWatch;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Mod entry point. All the work lives in {@code watch}; this only wires
 * NeoForge up to it.
 */
@Mod(Guppy.MODID)
public final class Guppy {

	public static final String MODID = "guppy";

	public Guppy(final IEventBus modEventBus, final ModContainer modContainer) {
		modContainer.registerConfig(ModConfig.Type.LOCAL, GuppyConfig.SPEC, "guppy-common.toml");

		modEventBus.addListener(Guppy::onConfigLoad);
		modEventBus.addListener(Guppy::onConfigReload);

		NeoForge.EVENT_BUS.register(GuppyEvents.class);

		Sessions.onStart(Announcer::announce);

		Sessions.LOG.info("Guppy {}", BuildInfo.describe());
	}

	private static void onConfigLoad(final ModConfigEvent.Loading event) {
		// Only this mod's spec triggers apply; any other config event reaching this listener is
		// ignored.
		if (event.getConfig().getSpec() == GuppyConfig.SPEC) {
			apply();
		}
	}

	private static void onConfigReload(final ModConfigEvent.Reloading event) {
		if (event.getConfig().getSpec() == GuppyConfig.SPEC) {
			apply();
		}
	}

	/** Push the current config values into the running mod. */
	private static void apply() {
		TickWatch.configure(GuppyConfig.BLOCK_ENTITIES.get(), GuppyConfig.RANDOM_TICKS.get());
		// Each load or reload builds a new Settings record, with the exclusion globs turned into
		// an Exclusions by Exclusions.of.
		Sessions.configure(new Sessions.Settings(
				GuppyConfig.LOG.get(),
				GuppyConfig.QUIET_SECONDS.get(),
				GuppyConfig.ONGOING_MINUTES.get(),
				GuppyConfig.NEARBY_RADIUS.get(),
				Exclusions.of(GuppyConfig.EXCLUDE.get())
		));
		// This re-reads the command prefixes straight from GuppyConfig rather than taking them as
		// arguments.
		GuppyEvents.configure();
	}
}
