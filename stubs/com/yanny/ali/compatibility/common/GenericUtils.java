package com.yanny.ali.compatibility.common;

import com.yanny.ali.manager.AliCommonRegistry;
import com.yanny.ali.network.AbstractServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Advanced Loot Info (not served here): the client's side of the received pages. */
public final class GenericUtils {
	private GenericUtils() {
	}

	/** Finds which entity types own each page's loot table, from sample entities of every type. */
	public static void processData(AliCommonRegistry registry, Level level, List<AbstractServer.PageTable> pages, Map<String, List<EntityType<?>>> owners) {
		for (AbstractServer.PageTable page : pages) {
			List<EntityType<?>> types = new ArrayList<>();
			for (EntityType<?> type : registry.entityTypes) {
				for (Entity entity : registry.createEntities(type, level)) {
					if (entity.getLootTable().equals(page.id()))
						types.add(type);
				}
			}
			owners.put(page.id(), types);
		}
	}
}
