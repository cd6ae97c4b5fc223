package com.yanny.ali.plugin.glm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yanny.ali.api.IOperation;

import java.util.List;

import net.minecraft.world.item.Item;

/** Stand-in for Advanced Loot Info (not served here): one global loot modifier, the item it reacts to and the operations it adds. */
public class GlobalLootModifierWrapper {
	public final String id;
	public final Item item;
	public final List<IOperation> operations;

	public GlobalLootModifierWrapper(String id, Item item, List<IOperation> operations) {
		this.id = id;
		this.item = item;
		this.operations = operations;
	}

	public JsonElement serialize() {
		JsonObject json = new JsonObject();
		json.addProperty("type", id);
		json.addProperty("item", item.toString());
		json.addProperty("operations", operations.size());
		return json;
	}
}
