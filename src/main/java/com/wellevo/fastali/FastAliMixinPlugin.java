/*
 * Decides whether every mixin in its config applies, based on whether a probe API class can be
 * found through this class's loader. onLoad runs the probe once and stores the answer in a
 * volatile flag. shouldApplyMixin returns that same flag for every target, and isAliPresent
 * exposes it to the mod's setup code. The other plugin callbacks do nothing or return null.
 */
package com.wellevo.fastali;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Keeps every ALI mixin from applying when Advanced Loot Info is absent.
 */
public class FastAliMixinPlugin implements IMixinConfigPlugin {

	private static final String ALI_PROBE_CLASS = "com.yanny.ali.api.IPlugin";
	private static volatile boolean aliPresent;

	public static boolean isAliPresent() {
		return aliPresent;
	}

	@Override
	public void onLoad(String mixinPackage) {
		// Probe for an ALI API class without initializing it
		boolean present;
		try {
			// Passing false loads the class without running its static initializers; catching
			// Throwable also treats linkage errors as absence, not just a missing class.
			Class.forName(ALI_PROBE_CLASS, false, FastAliMixinPlugin.class.getClassLoader());
			present = true;
		} catch (Throwable t) {
			present = false;
		}
		aliPresent = present;
		if (present)
			Fastali.LOGGER.info("[FastALI] Advanced Loot Info detected - applying ALI optimizations");
		else
			Fastali.LOGGER.info("[FastALI] Advanced Loot Info not present - ALI optimizations skipped");
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// The answer is the same for every mixin, so either all apply or none do.
		return aliPresent;
	}

	@Override
	public String getRefMapperConfig() {
		return null;
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
	}

	@Override
	public List<String> getMixins() {
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}
}
