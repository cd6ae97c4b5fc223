package com.yanny.ali.manager;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Advanced Loot Info (not served here): the entity types and their sample entities. */
public class AliCommonRegistry {
	public final List<EntityType<?>> entityTypes;

	public AliCommonRegistry(List<EntityType<?>> entityTypes) {
		this.entityTypes = entityTypes;
	}

	public List<Entity> createEntities(EntityType<?> type, Level level) {
		return List.of(type.create(level));
	}
}
