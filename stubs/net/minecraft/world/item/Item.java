package net.minecraft.world.item;

/** Stand-in for Minecraft (not served here). */
public class Item {
	private final String name;

	public Item(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
