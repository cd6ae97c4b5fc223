package com.yanny.ali.api;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Advanced Loot Info (not served here): a node that shows items. */
public interface IItemNode extends IDataNode {
	List<ItemStack> getItems();
}
