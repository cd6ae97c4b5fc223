package com.yanny.ali.plugin.common.nodes;

import com.yanny.ali.api.IItemNode;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Advanced Loot Info (not served here): one item entry. */
public record ItemNode(ItemStack stack) implements IItemNode {
	@Override
	public List<ItemStack> getItems() {
		return List.of(stack);
	}

	@Override
	public String toString() {
		return stack.toString();
	}
}
