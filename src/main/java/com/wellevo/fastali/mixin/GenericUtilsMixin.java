/*
 * Wraps processData with timing calls: a begin marker at entry and a summary at return, both only
 * when OPTIMIZE_ALI and LOG_TIMINGS are set.
 */
package com.wellevo.fastali.mixin;

import com.wellevo.fastali.AliOptimizations;
import com.wellevo.fastali.FastAliConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.yanny.ali.compatibility.common.GenericUtils", remap = false)
public abstract class GenericUtilsMixin {
    @Inject(method = "processData", at = @At("HEAD"))
    private static void fastali$beginTiming(CallbackInfo ci) {
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.LOG_TIMINGS) {
            AliOptimizations.beginProcessData();
        }
    }

    @Inject(method = "processData", at = @At("RETURN"))
    private static void fastali$logTiming(CallbackInfo ci) {
        // If processData throws, this RETURN hook does not run, so that call logs no summary.
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.LOG_TIMINGS) {
            AliOptimizations.logProcessDataSummary();
        }
    }
}
