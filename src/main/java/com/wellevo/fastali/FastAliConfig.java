/*
 * Declares eight boolean Forge config options, all defaulting to true, on one shared builder, then
 * builds them into SPEC. Other code does not call the config values directly. On a config event
 * for this spec, onConfigLoad copies each value into a matching public volatile field, and readers
 * use those fields; the GLM mixin, for example, checks OPTIMIZE_ALI together with
 * OPTIMIZE_ALI_GLM_JSON. Until the first such event arrives, every field keeps its true default.
 * The defaults match the defines, so behaviour is the same before and after the first load of an
 * untouched config.
 */
package com.wellevo.fastali;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * FastALI config. Each optimization can be switched off on its own.
 */
@Mod.EventBusSubscriber(modid = Fastali.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FastAliConfig {
    /**
     * Holds only static state, so no instances are made.
     */
    private FastAliConfig() {}

    /**
     * Each define call adds an entry to this builder. Static initializers run in textual order, so
     * the builder must be declared before the values that use it.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Master switch. Readers such as the GLM mixin test it together with the specific flag, so
     * turning it off disables every optimization whatever the other switches say.
     */
    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_ALI_CFG = BUILDER
            .comment("Master toggle for the Advanced Loot Info (ALI) optimizations.",
                    "Only has any effect when Advanced Loot Info (modid 'ali') is installed - FastALI patches",
                    "ALI at runtime, no ALI code is bundled. When ALI is absent this does nothing.")
            .define("optimizeAli", true);

    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_ALI_PARSE_REUSE_CFG = BUILDER
            .comment("Parse each loot table once instead of twice when a loot modifier applies to it.",
                    "ALI parses a table once to match loot modifiers against its items, then parses it again",
                    "from scratch only to add the modifier's changes. FastALI applies them to the first parse. Safe.")
            .define("optimizeAliParseReuse", true);

    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_ALI_EMPTINESS_CHECK_CFG = BUILDER
            .comment("Decide whether a loot table's node tree is empty without collecting every item in it.",
                    "ALI allocates the full item list of every node tree only to call isEmpty() on it. Safe.")
            .define("optimizeAliEmptinessCheck", true);

    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_ALI_ENCHANT_SCAN_CFG = BUILDER
            .comment("Stop scanning the enchantment registry once two enchantments match the item being",
                    "described by an enchant_randomly loot function. ALI scans every enchantment to build a",
                    "list it only ever asks 'is there exactly one?' and 'give me the first', so the answer is",
                    "already decided by the second match. This is the single biggest cost of ALI's loot pass",
                    "on a pack with many modded enchantments. Safe.")
            .define("optimizeAliEnchantScan", true);

    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_ALI_ENCHANT_CACHE_CFG = BUILDER
            .comment("Remember the enchant_randomly registry scan per item, so each item is scanned once per loot",
                    "pass instead of once per loot table entry. Only used for items without NBT.",
                    "Disable if a mod's enchantments check more than the item itself.")
            .define("optimizeAliEnchantCache", true);

    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_ALI_ENTITY_CACHE_CFG = BUILDER
            .comment("Cache the throwaway sample entities ALI builds while resolving which entity owns a loot",
                    "table, so a /reload or datapack reload doesn't reconstruct every mob from scratch.",
                    "Dropped whenever the level changes or unloads. Safe.")
            .define("optimizeAliEntityCache", true);

    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_ALI_GLM_JSON_CFG = BUILDER
            .comment("Turn each global loot modifier into JSON once per loot pass instead of once for every page",
                    "it shows up on. ALI re-encodes the same modifier through its codec and Gson for every loot",
                    "table it touches, which was about half of building the pages. The JSON only depends on the",
                    "modifier itself, so every page gets the same text as before. Safe.")
            .define("optimizeAliGlmJson", true);

    /**
     * Only this flag is about logging rather than an optimization, but it is mirrored and
     * defaulted the same way.
     */
    private static final ForgeConfigSpec.BooleanValue LOG_TIMINGS_CFG = BUILDER
            .comment("Log how long each FastALI-accelerated phase took and what it avoided.")
            .define("logTimings", true);

    /**
     * Built after every define, so all eight entries above belong to this spec. onConfigLoad
     * compares against this exact instance.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Plain mirrors of the config values, so hot paths read a field instead of calling get(). They
     * are volatile so that a reload on one thread is seen by readers on other threads.
     */
    public static volatile boolean OPTIMIZE_ALI = true;
    public static volatile boolean OPTIMIZE_ALI_PARSE_REUSE = true;
    public static volatile boolean OPTIMIZE_ALI_EMPTINESS_CHECK = true;
    public static volatile boolean OPTIMIZE_ALI_ENCHANT_SCAN = true;
    public static volatile boolean OPTIMIZE_ALI_ENCHANT_CACHE = true;
    public static volatile boolean OPTIMIZE_ALI_ENTITY_CACHE = true;
    public static volatile boolean OPTIMIZE_ALI_GLM_JSON = true;
    public static volatile boolean LOG_TIMINGS = true;

    /**
     * Copies the loaded values into the plain fields above. Only FastALI's own spec is mirrored;
     * events for other specs are ignored.
     */
    @SubscribeEvent
    public static void onConfigLoad(final ModConfigEvent event) {
        // ModConfigEvent also covers other mods' configs and both initial loading and reloading. A
        // reference check against SPEC keeps only this spec's events.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Each field is written separately, so a reader running during a reload can briefly see
        // some new values and some old ones.
        OPTIMIZE_ALI = OPTIMIZE_ALI_CFG.get();
        OPTIMIZE_ALI_PARSE_REUSE = OPTIMIZE_ALI_PARSE_REUSE_CFG.get();
        OPTIMIZE_ALI_EMPTINESS_CHECK = OPTIMIZE_ALI_EMPTINESS_CHECK_CFG.get();
        OPTIMIZE_ALI_ENCHANT_SCAN = OPTIMIZE_ALI_ENCHANT_SCAN_CFG.get();
        OPTIMIZE_ALI_ENCHANT_CACHE = OPTIMIZE_ALI_ENCHANT_CACHE_CFG.get();
        OPTIMIZE_ALI_ENTITY_CACHE = OPTIMIZE_ALI_ENTITY_CACHE_CFG.get();
        OPTIMIZE_ALI_GLM_JSON = OPTIMIZE_ALI_GLM_JSON_CFG.get();
        LOG_TIMINGS = LOG_TIMINGS_CFG.get();
    }
}
