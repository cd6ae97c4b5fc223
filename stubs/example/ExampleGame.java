package example;

import com.yanny.ali.compatibility.common.GenericUtils;
import com.yanny.ali.manager.AliCommonRegistry;
import com.yanny.ali.manager.AliServerRegistry;
import com.yanny.ali.network.AbstractServer;
import com.yanny.ali.plugin.common.nodes.ItemNode;
import com.yanny.ali.plugin.glm.GlobalLootModifierWrapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.loading.ModLoader;

/**
 * The start, playing Forge and the game (not served here): loads the mod through the stand-in loader, then
 * in a small world runs ALI's server loot pass and the client's processData twice each and unloads the level.
 */
public class ExampleGame {
	public final Item sword = new Item("sword");
	public final Item bow = new Item("bow");
	public final Item apple = new Item("apple");
	public final Item stick = new Item("stick");
	public final GlobalLootModifierWrapper modifier = new GlobalLootModifierWrapper("add_stick", apple,
			new ArrayList<>(List.of(root -> root.nodes().add(new ItemNode(new ItemStack(stick, null, null))))));
	public final LootDataManager tables = new LootDataManager(List.of(
			new LootTable("chests/armory", List.of(entry(sword, null, true), entry(bow, null, true), entry(sword, null, true), entry(sword, "{Damage:3}", true))),
			new LootTable("entities/zombie", List.of(entry(apple, null, false))),
			new LootTable("entities/skeleton", List.of(entry(bow, null, true), entry(apple, null, false))),
			new LootTable("chests/empty", List.of())));
	public final AbstractServer server = new AbstractServer(new AliServerRegistry(), List.of(modifier));
	public final AliCommonRegistry registry = new AliCommonRegistry(List.of(new EntityType<>("zombie", "entities/zombie"),
			new EntityType<>("skeleton", "entities/skeleton"), new EntityType<>("pig", "entities/pig")));
	public final Level level = new Level();

	public ExampleGame() {
		Enchantment.REGISTRY.clear();
		Enchantment.REGISTRY.add(new Enchantment("sharpness", item -> item == sword));
		Enchantment.REGISTRY.add(new Enchantment("smite", item -> item == sword));
		Enchantment.REGISTRY.add(new Enchantment("knockback", item -> item == sword));
		Enchantment.REGISTRY.add(new Enchantment("power", item -> item == bow));
	}

	private static LootTable.Entry entry(Item item, String tag, boolean enchantRandomly) {
		return new LootTable.Entry(new ItemStack(item, tag, null), enchantRandomly);
	}

	/** The server's loot pass: each page it keeps. */
	public List<String> serverPass() {
		server.readLootTables(tables);
		return server.pages.stream().map(Object::toString).toList();
	}

	/** The client's pass over the pages of the last server pass: the entity types that own each table. */
	public Map<String, List<EntityType<?>>> clientPass() {
		Map<String, List<EntityType<?>>> owners = new TreeMap<>();
		GenericUtils.processData(registry, level, server.pages, owners);
		return owners;
	}

	public static void main(String[] args) throws Exception {
		ModLoader.boot(Path.of("run"));
		ExampleGame game = new ExampleGame();
		for (String pass : List.of("start", "/reload")) {
			System.out.println("== server loot pass (" + pass + ")");
			game.serverPass().forEach(System.out::println);
			System.out.println("== client processData: " + game.clientPass());
		}
		MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(game.level));
		System.out.println("== level unloaded");
	}
}
