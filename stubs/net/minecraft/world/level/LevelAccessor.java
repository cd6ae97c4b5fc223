package net.minecraft.world.level;

/** Stand-in for Minecraft (not served here): what a level event carries. */
public interface LevelAccessor {
}
