package com.yanny.ali.plugin.server;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/** Stand-in for Advanced Loot Info (not served here). */
public final class TooltipUtils {
	private TooltipUtils() {
	}

	/** What an enchant_randomly function shows: the one enchantment that fits, else the stack as it is. */
	public static ItemStack applyEnchantRandomlyItemStackModifier(ItemStack stack) {
		List<Enchantment> fitting = Enchantment.REGISTRY.stream().filter(enchantment -> enchantment.canEnchant(stack)).toList();
		return fitting.size() == 1 ? new ItemStack(stack.m_41720_(), null, fitting.get(0)) : stack;
	}
}
