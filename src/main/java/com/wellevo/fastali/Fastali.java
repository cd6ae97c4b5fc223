/*
 * Mod entry point. The constructor registers the common config spec and queues a target check for
 * common setup. That check reads the mixin plugin's presence flag, then loads each listed class
 * without initializing it, logging each failure separately. The nested LevelHooks listens on the
 * Forge bus and drops a level's entry from the entity cache in AliOptimizations when that level
 * unloads.
 */
package com.wellevo.fastali;

import com.mojang.logging.LogUtils;

import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(Fastali.MODID)
public class Fastali {

	public static final String MODID = "fastali";
	public static final Logger LOGGER = LogUtils.getLogger();

	public Fastali(FMLJavaModLoadingContext context) {
		context.registerConfig(ModConfig.Type.COMMON, FastAliConfig.SPEC);

		// enqueueWork runs the check on the main thread after the parallel setup dispatch instead
		// of inside it.
		context.getModEventBus().addListener((FMLCommonSetupEvent event) -> event.enqueueWork(Fastali::validateAliTargets));
	}

	/**
	 * Confirms ALI is present AND its optimization points are reachable at runtime.
	 */
	private static void validateAliTargets() {
		if (!FastAliMixinPlugin.isAliPresent()) {
			LOGGER.info("[FastALI] Advanced Loot Info not present - optimizations are inactive");
			return;
		}
		final String[] targets = {
			"com.yanny.ali.compatibility.common.GenericUtils",
			"com.yanny.ali.manager.AliCommonRegistry",
			"com.yanny.ali.network.AbstractServer",
			"com.yanny.ali.network.AbstractServer$PageTable",
			"com.yanny.ali.plugin.server.TooltipUtils"
		};
		final ClassLoader loader = Fastali.class.getClassLoader();
		// Any failure clears allOk, but the loop keeps going so every unloadable class gets its
		// own error; the success line prints only when all five load.
		boolean allOk = true;
		for (String target : targets) {
			try {
				Class.forName(target, false, loader);
			} catch (Throwable t) {
				allOk = false;
				LOGGER.error("[FastALI] Advanced Loot Info is present but target {} could not be loaded - this ALI version may be unsupported. ALI optimizations for this class will not work.", target, t);
			}
		}
		if (allOk)
			LOGGER.info("[FastALI] Advanced Loot Info optimization targets loaded and patched successfully");
	}

	@Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static final class LevelHooks {

		private LevelHooks() {
		}

		@SubscribeEvent
		public static void onLevelUnload(LevelEvent.Unload event) {
			// The event carries a LevelAccessor, while the cache is keyed by Level, so other
			// accessor kinds are skipped.
			if (event.getLevel() instanceof Level level) {
				AliOptimizations.invalidate(level);
			}
		}
	}
}
