package net.minecraft.core;

import java.util.*;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for the game's registries: ids to things and back, in the order registered. */
public final class Registry<T> implements Iterable<T> {

	private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

	private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

	/**
	 * A repeated id overwrites the earlier value here, whereas the game's registries reject
	 * duplicate keys.
	 */
	public <V extends T> V register(String id, V value) {
		byId.put(ResourceLocation.parse(id), value);
		byValue.put(value, ResourceLocation.parse(id));
		return value;
	}

	public ResourceLocation getKey(T value) {
		return byValue.get(value);
	}

	public T getValue(ResourceLocation id) {
		return byId.get(id);
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().iterator();
	}
}
