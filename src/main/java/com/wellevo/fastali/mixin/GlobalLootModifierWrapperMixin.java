/*
 * Caches the JSON of each global loot modifier wrapper. The HEAD hook returns a copy of the cached
 * JSON, which skips the original serialize. The RETURN hook stores a copy of the first non-null
 * result. Copies are made both ways, so a caller that edits its JSON never changes the cache. When
 * the flags are off, the cache is neither read nor filled.
 */
package com.wellevo.fastali.mixin;

import com.google.gson.JsonElement;
import com.wellevo.fastali.FastAliConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the JSON of a global loot modifier wrapper after its first serialization and returns copies of it
 * on later calls instead of serializing again.
 */
@Mixin(targets = "com.yanny.ali.plugin.glm.GlobalLootModifierWrapper", remap = false)
public abstract class GlobalLootModifierWrapperMixin {
    /**
     * Per wrapper instance, and null until a serialization finishes with both flags on.
     */
    @Unique
    private JsonElement fastali$serialized;

    @Inject(method = "serialize", at = @At("HEAD"), cancellable = true)
    private void fastali$reuseSerialized(final CallbackInfoReturnable<JsonElement> cir) {
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.OPTIMIZE_ALI_GLM_JSON && fastali$serialized != null) {
            // Setting the return value cancels the original serialize.
            cir.setReturnValue(fastali$serialized.deepCopy());
        }
    }

    @Inject(method = "serialize", at = @At("RETURN"))
    private void fastali$keepSerialized(final CallbackInfoReturnable<JsonElement> cir) {
        final JsonElement json = cir.getReturnValue();
        // The null check keeps only the first result, and later calls never replace it.
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.OPTIMIZE_ALI_GLM_JSON && fastali$serialized == null && json != null) {
            fastali$serialized = json.deepCopy();
        }
    }
}
