/*
 * Wraps the toList call in applyEnchantRandomlyItemStackModifier so that at most two enchantments
 * are collected. When the cache flag is on and m_41782_ is false for the stack, it stores that
 * truncated list per item from m_41720_ and reuses it. Each stack of the same item then shares one
 * result.
 */
package com.wellevo.fastali.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.wellevo.fastali.AliOptimizations;
import com.wellevo.fastali.FastAliConfig;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.yanny.ali.plugin.server.TooltipUtils", remap = false)
public abstract class TooltipUtilsMixin {
    @WrapOperation(method = "applyEnchantRandomlyItemStackModifier",
            at = @At(value = "INVOKE", target = "Ljava/util/stream/Stream;toList()Ljava/util/List;"))
    private static List<Enchantment> fastali$stopAfterTwoMatches(Stream<Enchantment> enchantments,
                                                                 Operation<List<Enchantment>> original,
                                                                 @Local(argsOnly = true) ItemStack itemStack) {
        if (!FastAliConfig.OPTIMIZE_ALI || !FastAliConfig.OPTIMIZE_ALI_ENCHANT_SCAN) {
            return original.call(enchantments);
        }
        // Stacks for which m_41782_ returns true are never cached and are scanned on every call.
        boolean cacheable = FastAliConfig.OPTIMIZE_ALI_ENCHANT_CACHE && !itemStack.m_41782_();
        if (cacheable) {
            List<Enchantment> cached = AliOptimizations.getCachedEnchantScan(itemStack.m_41720_());
            // A hit returns before recordEnchantScan, so the counter counts only scans that
            // actually run, and the incoming stream is left unconsumed.
            if (cached != null) return cached;
        }
        AliOptimizations.recordEnchantScan();
        // limit(2) stops the stream after two elements: with five matching enchantments the list
        // has two, with one it has one, with none it is empty.
        List<Enchantment> result = original.call(enchantments.limit(2));
        if (cacheable) AliOptimizations.cacheEnchantScan(itemStack.m_41720_(), result);
        return result;
    }
}
