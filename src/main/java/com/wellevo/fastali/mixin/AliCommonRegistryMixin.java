/*
 * Caches the entity lists built by createEntities, keyed by entity type and level. The HEAD hook
 * returns a cached list and cancels creation on a hit. The RETURN hook stores the list the
 * original method built. Because a cancelled call returns from the HEAD hook, the store hook only
 * sees freshly created lists.
 */
package com.wellevo.fastali.mixin;

import com.wellevo.fastali.AliOptimizations;
import com.wellevo.fastali.FastAliConfig;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.yanny.ali.manager.AliCommonRegistry", remap = false)
public abstract class AliCommonRegistryMixin {
    @Inject(method = "createEntities", at = @At("HEAD"), cancellable = true)
    private void fastali$entityCacheLookup(EntityType<?> type, Level level,
                                           CallbackInfoReturnable<List<Entity>> cir) {
        if (!FastAliConfig.OPTIMIZE_ALI || !FastAliConfig.OPTIMIZE_ALI_ENTITY_CACHE) return;
        var cached = AliOptimizations.getCachedEntities(type, level);
        // Only null counts as a miss; any non-null value, even an empty list, is returned without
        // running the original method.
        if (cached != null) {
            AliOptimizations.recordEntityCacheHit();
            cir.setReturnValue(cached);
        }
    }

    @Inject(method = "createEntities", at = @At("RETURN"))
    private void fastali$entityCacheStore(EntityType<?> type, Level level,
                                          CallbackInfoReturnable<List<Entity>> cir) {
        if (!FastAliConfig.OPTIMIZE_ALI || !FastAliConfig.OPTIMIZE_ALI_ENTITY_CACHE) return;
        // Cache whatever came back.
        AliOptimizations.cacheEntities(type, level, cir.getReturnValue());
    }
}
