package net.minecraft.resources;

/** Stand-in for the game's registry keys, such as a dimension's. */
public record ResourceKey<T>(ResourceLocation location) {
}
