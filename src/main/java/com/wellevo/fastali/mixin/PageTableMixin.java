/*
 * After each getPlainNode call on a page table, hands the returned node, keyed by the page's loot
 * table, to AliOptimizations. The parseNode wrapper in AbstractServerMixin then reuses it instead
 * of parsing the same table again. The state only lives within one readLootTables pass, which
 * clears it at both ends.
 */
package com.wellevo.fastali.mixin;

import com.wellevo.fastali.AliOptimizations;
import com.wellevo.fastali.FastAliConfig;
import com.yanny.ali.api.IDataNode;

import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.yanny.ali.network.AbstractServer$PageTable", remap = false)
public abstract class PageTableMixin {
    /**
     * Shadowed so the remembered node can be keyed by the table this page wraps.
     */
    @Shadow @Final private LootTable lootTable;

    @Inject(method = "getPlainNode", at = @At("RETURN"))
    private void fastali$rememberPlainNode(CallbackInfoReturnable<IDataNode> cir) {
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.OPTIMIZE_ALI_PARSE_REUSE) {
            AliOptimizations.rememberPlainNode(lootTable, cir.getReturnValue());
        }
    }
}
