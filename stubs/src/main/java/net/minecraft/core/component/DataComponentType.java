package net.minecraft.core.component;

/** Stand-in for the game's item component types: a key for a value of type T. */
public final class DataComponentType<T> {
}
