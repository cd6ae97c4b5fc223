package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Stand-in for Forge's loading context (not served here): the mod's bus and the configs it registers. */
public class FMLJavaModLoadingContext {
	private final IEventBus modBus;
	private final String modId;
	public final List<ModConfig> configs = new ArrayList<>();

	public FMLJavaModLoadingContext(IEventBus modBus, String modId) {
		this.modBus = modBus;
		this.modId = modId;
	}

	public IEventBus getModEventBus() {
		return modBus;
	}

	public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
		configs.add(new ModConfig(type, spec, modId));
	}
}
