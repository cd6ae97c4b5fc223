package net.minecraftforge.fml.config;

/** Stand-in for Forge's config spec type (not served here). */
public interface IConfigSpec<T extends IConfigSpec<T>> {
}
