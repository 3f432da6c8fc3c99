package net.neoforged.neoforge.common;

import net.neoforged.bus.api.*;

/** Stand-in for NeoForge's game bus. */
public final class NeoForge {

	public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

	private NeoForge() {
	}
}
