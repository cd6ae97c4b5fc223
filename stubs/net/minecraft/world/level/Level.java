package net.minecraft.world.level;

/** Stand-in for Minecraft (not served here): a loaded world, a cache key for FastALI. */
public class Level implements LevelAccessor {
}
