package net.minecraft.world.level;

/** Stand-in for the game's level access, as events hand it out. */
public interface LevelAccessor {
}
