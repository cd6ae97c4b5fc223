/*
 * Boots the mod once through ModLoader into a temporary game folder with System.err captured in
 * LOG, then drives ExampleGame's server and client passes and checks the [FastALI] lines that show
 * up in that capture. The toggle tests run a pass with an optimization on, then turn it off
 * through the config file and check the output and the matching log counter again. LOG, the config
 * path and the static FastAliConfig values are shared by every test, so config() rewrites the
 * file, reloads it and clears the log before the next pass. bootLog keeps the boot output that
 * those resets erase. One test also loads the mod's own classes a second time, in a loader that
 * hides every com.yanny.ali. class, to see how they act without ALI.
 */
package com.wellevo.fastali;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import example.ExampleGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.MixinHostService;
import net.minecraftforge.fml.loading.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/**
 * Each job through the mod as the stand-in loader loads it. No ALI type may stand in a field or signature
 * here: it would load before Mixin and stay unpatched.
 */
class FastAliTest {
	/**
	 * Everything written to System.err since the last reset; tests look for summary lines in it by
	 * substring.
	 */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
	private static Path config;
	/**
	 * Snapshot of the boot output, taken before any reset can clear LOG.
	 */
	private static String bootLog;

	@BeforeAll
	static void boot() throws Exception {
		// Redirected before boot so the boot messages land in LOG as well.
		System.setErr(new PrintStream(LOG, true));
		// A fresh folder per run, so no config file from an earlier run is read back.
		Path game = Files.createTempDirectory("fastali");
		config = game.resolve("config/fastali-common.toml");
		// Runs once for the whole class; every test shares the loaded mod and its static config.
		ModLoader.boot(game);
		bootLog = LOG.toString();
	}

	@BeforeEach
	void defaults() throws Exception {
		// Each test starts from an empty config file and an empty log.
		config("");
	}

	/** Writes the config file, reloads it, and starts a fresh log. */
	private static void config(String text) throws Exception {
		Files.writeString(config, text);
		ModLoader.loadConfigs(true);
		// Reset after the reload, so the log holds only what the test runs next and not the
		// reload's own output.
		LOG.reset();
	}

	private static boolean logged(String text) {
		return LOG.toString().contains(text);
	}

	@Test
	void setupCheckFindsThePatchedTargets() {
		assertTrue(bootLog.contains("[FastALI] Advanced Loot Info optimization targets loaded and patched successfully"), bootLog);
	}

	@Test
	void mixinsApplyOnlyWithAli() throws Exception {
		assertTrue(bootLog.contains("[FastALI] Advanced Loot Info detected - applying ALI optimizations"));
		// Boot must leave no Mixin errors behind.
		assertEquals(List.of(), MixinHostService.ERRORS);
		new ExampleGame().serverPass();
		assertTrue(logged("[FastALI] readLootTables "));

		// Where the mod's classes come from, so a second loader can define them again from the
		// same place.
		URL mod = Fastali.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader withoutAli = new URLClassLoader(new URL[] {mod}, FastAliTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Every ALI class looks absent to code loaded here.
				if (name.startsWith("com.yanny.ali."))
					throw new ClassNotFoundException(name);
				synchronized (getClassLoadingLock(name)) {
					// Takes the lock and checks for an earlier definition, so a class asked for
					// twice is not defined twice, which the JVM would reject.
					Class<?> loaded = findLoadedClass(name);
					// Mod classes are defined again by this loader (child first), so they see no
					// ALI; all other classes come from the parent.
					return loaded != null ? loaded : name.startsWith("com.wellevo.") ? findClass(name) : super.loadClass(name, resolve);
				}
			}
		};
		// The cast works because IMixinConfigPlugin is not under com.wellevo. and so comes from
		// the parent loader.
		IMixinConfigPlugin plugin = (IMixinConfigPlugin) withoutAli.loadClass(FastAliMixinPlugin.class.getName()).getConstructor().newInstance();
		plugin.onLoad("com.wellevo.fastali.mixin");
		assertFalse(plugin.shouldApplyMixin("com.yanny.ali.network.AbstractServer", "com.wellevo.fastali.mixin.AbstractServerMixin"));
		assertTrue(logged("[FastALI] Advanced Loot Info not present - ALI optimizations skipped"));
		EventBus bus = new EventBus();
		// The copy of the mod gets its own bus, so its listeners are reached only through bus and
		// not through ModLoader's.
		withoutAli.loadClass(Fastali.class.getName()).getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(bus, "fastali"));
		FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
		bus.post(setup);
		// The expected message shows only after the Runnables gathered in setup.work during the
		// post are run by hand.
		setup.work.forEach(Runnable::run);
		assertTrue(logged("[FastALI] Advanced Loot Info not present - optimizations are inactive"));
	}

	@Test
	void configMirrorsItsOwnFile() throws Exception {
		Files.delete(config);
		// With the file gone, the reload writes it back with comments and default values.
		ModLoader.loadConfigs(true);
		String written = Files.readString(config);
		assertTrue(written.contains("# Master toggle for the Advanced Loot Info (ALI) optimizations.\n# Only has") && written.contains("\noptimizeAliGlmJson = true\n"), written);
		assertTrue(FastAliConfig.OPTIMIZE_ALI_PARSE_REUSE && FastAliConfig.LOG_TIMINGS);

		config("optimizeAliParseReuse = false\nlogTimings = false\n");
		assertFalse(FastAliConfig.OPTIMIZE_ALI_PARSE_REUSE || FastAliConfig.LOG_TIMINGS);
		// Keys missing from the file keep their default of true.
		assertTrue(FastAliConfig.OPTIMIZE_ALI && FastAliConfig.OPTIMIZE_ALI_EMPTINESS_CHECK && FastAliConfig.OPTIMIZE_ALI_GLM_JSON);

		// A Loading event for another config, named other with an empty spec, must not reapply
		// FastALI's values, so this value set by hand survives although the file says false.
		FastAliConfig.LOG_TIMINGS = true;
		ModLoader.MOD_BUS.post(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.COMMON, new ForgeConfigSpec.Builder().build(), "other")));
		assertTrue(FastAliConfig.LOG_TIMINGS);
	}

	@Test
	void modifiedTableIsParsedOnce() throws Exception {
		ExampleGame game = new ExampleGame();
		List<String> pages = game.serverPass();
		// The zombie table holds an apple, so add_stick appends a stick and its JSON rides along
		// on the page.
		assertTrue(pages.contains("entities/zombie [apple, stick] [{\"type\":\"add_stick\",\"item\":\"apple\",\"operations\":1}]"), pages::toString);
		// Apple appears in two tables, zombie and skeleton, so two tables take the modifier and
		// are each parsed once.
		assertTrue(logged("| 2 loot tables parsed once instead of twice |"));
		config("optimizeAliParseReuse = false");
		// Turning reuse off changes only the counter, not the pages.
		assertEquals(pages, game.serverPass());
		assertTrue(logged("| 0 loot tables parsed once instead of twice |"));
	}

	@Test
	void emptyTablesAreDroppedWithoutCollectingItems() throws Exception {
		ExampleGame game = new ExampleGame();
		List<String> pages = game.serverPass();
		// chests/empty has no entries and is dropped; the other pages keep the order of the
		// tables.
		assertEquals(List.of("chests/armory", "entities/zombie", "entities/skeleton"), pages.stream().map(page -> page.split(" ")[0]).toList());
		// Four tables, so four trees are checked.
		assertTrue(logged("| 4 node trees emptiness-checked"));
		config("optimizeAliEmptinessCheck = false");
		assertEquals(pages, game.serverPass());
		assertTrue(logged("| 0 node trees emptiness-checked"));
	}

	@Test
	void enchantmentScanStopsAtTheSecondMatchAndCachesPlainStacks() throws Exception {
		ExampleGame game = new ExampleGame();
		int[] swordChecks = {0};
		// The probe fits only the sword and counts each test made against it; the increment makes
		// the result true, so it fits the sword like the three sword enchantments.
		Enchantment.REGISTRY.add(new Enchantment("probe", item -> item == game.sword && ++swordChecks[0] > 0));
		List<String> pages = game.serverPass();
		// The sword stays plain because more than one enchantment fits it; the bow gets power
		// because only power fits it.
		assertTrue(pages.contains("chests/armory [sword, bow+power, sword, sword{Damage:3}] []"), pages::toString);
		// Registry order is sharpness, smite, knockback, power, probe: for the sword the scan
		// stops after sharpness and smite, and for the bow the probe's test is cut short by its
		// item check, so the counter stays 0.
		assertEquals(0, swordChecks[0]);
		// sword, bow and the sword with NBT are scanned; the second sword and the skeleton's bow come from the cache.
		assertTrue(logged("| 3 enchantment scans stopped at 2 matches | 2 enchantment scans from cache |"));
		LOG.reset();
		game.serverPass();
		// The same counts on a second pass show the cache brings no hits over from the first pass.
		assertTrue(logged("| 3 enchantment scans stopped at 2 matches | 2 enchantment scans from cache |"));
		config("optimizeAliEnchantCache = false");
		assertEquals(pages, game.serverPass());
		// Without the cache all five enchant_randomly entries are scanned: four in the armory and
		// the skeleton's bow.
		assertTrue(logged("| 5 enchantment scans stopped at 2 matches | 0 enchantment scans from cache |"));
		config("optimizeAliEnchantScan = false");
		assertEquals(pages, game.serverPass());
		// A full scan now reaches the probe with the sword.
		assertTrue(swordChecks[0] > 0);
		assertTrue(logged("| 0 enchantment scans stopped at 2 matches | 0 enchantment scans from cache |"));
	}

	@Test
	void sampleEntitiesComeFromTheCacheUntilTheLevelUnloads() throws Exception {
		ExampleGame game = new ExampleGame();
		game.serverPass();
		String owners = game.clientPass().toString();
		// TreeMap sorts the keys; the pig has no page of its own, and no entity type owns the
		// armory.
		assertEquals("{chests/armory=[], entities/skeleton=[skeleton], entities/zombie=[zombie]}", owners);
		// Three pages times three entity types make nine builds; the first page builds all three
		// and the other two pages take theirs from the cache, giving six.
		assertTrue(logged("| 6 entity builds from cache"));
		LOG.reset();
		assertEquals(owners, game.clientPass().toString());
		// All nine come from the cache now.
		assertTrue(logged("| 9 entity builds from cache"));
		// Unloading the game's level empties the cache, so the next pass builds the first page's
		// three again.
		MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(game.level));
		LOG.reset();
		game.clientPass();
		assertTrue(logged("| 6 entity builds from cache"));
		config("optimizeAliEntityCache = false");
		assertEquals(owners, game.clientPass().toString());
		assertTrue(logged("| 0 entity builds from cache"));
	}

	@Test
	void modifierJsonIsSerializedOnceAndHandedOutAsCopies() throws Exception {
		ExampleGame game = new ExampleGame();
		game.serverPass();
		// Pages 1 and 2 are zombie and skeleton, both holding an apple, so both carry add_stick's
		// JSON.
		JsonObject first = (JsonObject) game.server.pages.get(1).modifiers.get(0);
		JsonElement second = game.server.pages.get(2).modifiers.get(0);
		assertEquals(first, second);
		first.addProperty("edited", true);
		// Adds a second operation after the first serialization.
		game.modifier.operations.add(game.modifier.operations.get(0));
		// serialize still returns the JSON from the first time, with one operation, and the edit
		// to the first page's copy has not reached it.
		assertEquals(second, game.modifier.serialize());
		config("optimizeAliGlmJson = false");
		// Turned off, serialize reflects the live list with two operations.
		assertEquals(2, game.modifier.serialize().getAsJsonObject().get("operations").getAsInt());
	}

	@Test
	void summariesCountThisPassOnly() throws Exception {
		ExampleGame game = new ExampleGame();
		game.serverPass();
		game.clientPass();
		// This is the server pass's summary line; entity builds happen only in the client pass, so
		// this line counts 0 of them.
		assertTrue(logged("ms | 3 enchantment scans stopped at 2 matches | 2 enchantment scans from cache | 2 loot tables parsed once instead of twice | 4 node trees emptiness-checked without materializing items | 0 entity builds from cache\n"));
		assertTrue(logged("[FastALI] processData "));
		for (String off : List.of("logTimings = false", "optimizeAli = false")) {
			config(off);
			game.serverPass();
			game.clientPass();
			// With timings off, or with the master toggle off, neither pass logs any [FastALI]
			// line.
			assertFalse(logged("[FastALI]"), off);
		}
	}
}
