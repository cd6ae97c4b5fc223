package net.minecraft.world.level.storage.loot;

import java.util.List;

/** Stand-in for Minecraft (not served here): the loaded loot tables. */
public record LootDataManager(List<LootTable> tables) {
}
