package net.minecraft.world.entity;

/** Stand-in for Minecraft (not served here): a sample entity built by its type. */
public class Entity {
	public final EntityType<?> type;

	public Entity(EntityType<?> type) {
		this.type = type;
	}

	public String getLootTable() {
		return type.lootTable;
	}
}
