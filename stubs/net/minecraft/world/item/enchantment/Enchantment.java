package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft (not served here): an enchantment and the registry of them all. */
public class Enchantment {
	public static final List<Enchantment> REGISTRY = new ArrayList<>();

	private final String name;
	private final Predicate<Item> fits;

	public Enchantment(String name, Predicate<Item> fits) {
		this.name = name;
		this.fits = fits;
	}

	public boolean canEnchant(ItemStack stack) {
		return fits.test(stack.m_41720_());
	}

	@Override
	public String toString() {
		return name;
	}
}
