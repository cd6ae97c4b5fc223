package com.yanny.ali.manager;

import com.yanny.ali.api.IDataNode;
import com.yanny.ali.api.IOperation;
import com.yanny.ali.plugin.common.NodeUtils;
import com.yanny.ali.plugin.common.nodes.ItemNode;
import com.yanny.ali.plugin.common.nodes.LootTableNode;
import com.yanny.ali.plugin.server.TooltipUtils;

import java.util.List;

import net.minecraft.world.level.storage.loot.LootTable;

/** Stand-in for Advanced Loot Info (not served here): parses loot tables into node trees. */
public class AliServerRegistry {
	public IDataNode parseTable(List<IOperation> operations, LootTable table) {
		LootTableNode node = new LootTableNode();
		for (LootTable.Entry entry : table.entries())
			node.nodes().add(new ItemNode(entry.enchantRandomly() ? TooltipUtils.applyEnchantRandomlyItemStackModifier(entry.stack()) : entry.stack()));
		NodeUtils.processOperations(operations, node);
		return node;
	}
}
