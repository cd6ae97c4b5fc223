/*
 * Keeps a config's type, spec and file name; Forge's constructor takes a mod container, not a mod
 * id.
 */
package net.minecraftforge.fml.config;

import java.util.Locale;

/** Stand-in for Forge's registered mod config (not served here). */
public class ModConfig {
	public enum Type {
		COMMON, CLIENT, SERVER
	}

	private final Type type;
	private final IConfigSpec<?> spec;
	private final String modId;

	public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
		this.type = type;
		this.spec = spec;
		this.modId = modId;
	}

	public IConfigSpec<?> getSpec() {
		return spec;
	}

	public String getFileName() {
		return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
	}
}
