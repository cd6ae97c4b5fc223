package net.minecraft.world.level.storage.loot;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft (not served here): a table id and its entries. */
public record LootTable(String id, List<Entry> entries) {
	/** One entry: its stack, and whether an enchant_randomly function applies to it. */
	public record Entry(ItemStack stack, boolean enchantRandomly) {
	}
}
