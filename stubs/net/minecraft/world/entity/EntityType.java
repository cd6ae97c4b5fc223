package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft (not served here): builds entities and names their loot table. */
public class EntityType<T extends Entity> {
	public final String name;
	final String lootTable;

	public EntityType(String name, String lootTable) {
		this.name = name;
		this.lootTable = lootTable;
	}

	public Entity create(Level level) {
		return new Entity(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
