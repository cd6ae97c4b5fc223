package com.yanny.ali.network;

import com.google.gson.JsonElement;
import com.yanny.ali.api.IDataNode;
import com.yanny.ali.api.IItemNode;
import com.yanny.ali.api.IOperation;
import com.yanny.ali.api.ListNode;
import com.yanny.ali.manager.AliServerRegistry;
import com.yanny.ali.plugin.glm.GlobalLootModifierWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootTable;

/** Stand-in for Advanced Loot Info (not served here): the server's loot pass, one page for each loot table that shows any item. */
public class AbstractServer {
	private final AliServerRegistry registry;
	private final List<GlobalLootModifierWrapper> modifiers;
	/** The pages of the last pass. */
	public final List<PageTable> pages = new ArrayList<>();

	public AbstractServer(AliServerRegistry registry, List<GlobalLootModifierWrapper> modifiers) {
		this.registry = registry;
		this.modifiers = modifiers;
	}

	public void readLootTables(LootDataManager manager) {
		pages.clear();
		for (LootTable table : manager.tables()) {
			PageTable page = new PageTable(table);
			page.node = page.getPlainNode();
			List<ItemStack> items = collectItems(page.node);
			List<IOperation> operations = new ArrayList<>();
			for (GlobalLootModifierWrapper modifier : modifiers) {
				if (items.stream().anyMatch(stack -> stack.m_41720_() == modifier.item)) {
					operations.addAll(modifier.operations);
					page.modifiers.add(modifier.serialize());
				}
			}
			if (!operations.isEmpty())
				page.node = parseNode(registry, operations, table);
			pages.add(page);
		}
		removeEmptyLootTable(pages);
	}

	private static IDataNode parseNode(AliServerRegistry registry, List<IOperation> operations, LootTable table) {
		return registry.parseTable(operations, table);
	}

	private static void removeEmptyLootTable(List<PageTable> pages) {
		for (Iterator<PageTable> it = pages.iterator(); it.hasNext();) {
			if (collectItems(it.next().node).isEmpty())
				it.remove();
		}
	}

	public static List<ItemStack> collectItems(IDataNode node) {
		List<ItemStack> items = new ArrayList<>();
		if (node instanceof IItemNode itemNode)
			items.addAll(itemNode.getItems());
		else if (node instanceof ListNode listNode)
			listNode.nodes().forEach(child -> items.addAll(collectItems(child)));
		return items;
	}

	/** One loot table's page: its node tree and the JSON of the loot modifiers applied to it. */
	public class PageTable {
		private final LootTable lootTable;
		private IDataNode node;
		public final List<JsonElement> modifiers = new ArrayList<>();

		PageTable(LootTable lootTable) {
			this.lootTable = lootTable;
		}

		public IDataNode getPlainNode() {
			return registry.parseTable(List.of(), lootTable);
		}

		public String id() {
			return lootTable.id();
		}

		@Override
		public String toString() {
			return id() + " " + node + " " + modifiers;
		}
	}
}
