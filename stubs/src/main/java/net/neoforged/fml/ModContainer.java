package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for the loader's handle on one mod: its id, its bus, its configs. */
public class ModContainer {

	private final IEventBus eventBus;

	public ModContainer(String modId, IEventBus eventBus) {
		// The id is dropped here; the loader's container keeps it.
		this.eventBus = eventBus;
	}

	public IEventBus getEventBus() {
		return eventBus;
	}

	public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
		new ModConfig(type, spec, this, fileName);
	}
}
