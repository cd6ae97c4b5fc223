package net.minecraft.world.item;

import net.minecraft.world.item.enchantment.Enchantment;

/** Stand-in for Minecraft (not served here), with the runtime member names FastALI calls. */
public class ItemStack {
	public static final ItemStack f_41583_ = new ItemStack(null, null, null);

	private final Item item;
	private final String tag;
	private final Enchantment enchantment;

	public ItemStack(Item item, String tag, Enchantment enchantment) {
		this.item = item;
		this.tag = tag;
		this.enchantment = enchantment;
	}

	/** The item. */
	public Item m_41720_() {
		return item;
	}

	/** Whether the stack has an NBT tag. */
	public boolean m_41782_() {
		return tag != null;
	}

	@Override
	public String toString() {
		return item + (tag != null ? tag : "") + (enchantment != null ? "+" + enchantment : "");
	}
}
