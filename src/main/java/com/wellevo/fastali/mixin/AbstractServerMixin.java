/*
 * Hooks the server's loot-table reading pass to reset per-pass optimization state, time the pass,
 * reuse plain parses in parseNode and shortcut the emptiness test in removeEmptyLootTable. The
 * HEAD and RETURN hooks bracket the pass, so remembered plain nodes and enchant scans from one
 * pass are not carried into the next. Each wrapper calls the original operation whenever
 * OPTIMIZE_ALI or its own flag is off.
 */
package com.wellevo.fastali.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.wellevo.fastali.AliOptimizations;
import com.wellevo.fastali.FastAliConfig;
import com.yanny.ali.api.IDataNode;
import com.yanny.ali.api.IOperation;
import com.yanny.ali.manager.AliServerRegistry;
import com.yanny.ali.plugin.common.NodeUtils;
import com.yanny.ali.plugin.common.nodes.LootTableNode;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.yanny.ali.network.AbstractServer", remap = false)
public abstract class AbstractServerMixin {
    @Inject(method = "readLootTables(Lnet/minecraft/world/level/storage/loot/LootDataManager;)V",
            at = @At("HEAD"))
    private void fastali$begin(CallbackInfo ci) {
        // Clearing runs whatever the flags are, so state left by a pass that threw before its
        // RETURN hook, or ran with other settings, is dropped here.
        AliOptimizations.clearEnchantScans();
        AliOptimizations.clearPlainNode();
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.LOG_TIMINGS) {
            // Guarded exactly like the summary at return, so a begin is always paired with a
            // summary in the same pass.
            AliOptimizations.beginReadLootTables();
        }
    }

    @Inject(method = "readLootTables(Lnet/minecraft/world/level/storage/loot/LootDataManager;)V",
            at = @At("RETURN"))
    private void fastali$end(CallbackInfo ci) {
        // A RETURN hook runs only on normal completion; if the pass throws, the HEAD clear of the
        // next pass covers the leftover state.
        AliOptimizations.clearEnchantScans();
        AliOptimizations.clearPlainNode();
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.LOG_TIMINGS) {
            AliOptimizations.logReadLootTablesSummary();
        }
    }

    @WrapOperation(method = "parseNode",
            at = @At(value = "INVOKE",
                    target = "Lcom/yanny/ali/manager/AliServerRegistry;parseTable(Ljava/util/List;Lnet/minecraft/world/level/storage/loot/LootTable;)Lcom/yanny/ali/api/IDataNode;"))
    private static IDataNode fastali$reusePlainParse(AliServerRegistry registry,
                                                     List<IOperation> operations, LootTable lootTable,
                                                     Operation<IDataNode> original) {
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.OPTIMIZE_ALI_PARSE_REUSE) {
            // The node comes from PageTableMixin's getPlainNode hook for this same loot table; a
            // missing or non-LootTableNode value falls through to a full parse.
            IDataNode plain = AliOptimizations.takePlainNode(lootTable);
            if (plain instanceof LootTableNode node) {
                // The operations are applied to the reused node itself, and that same object is
                // returned in place of a freshly parsed one.
                NodeUtils.processOperations(operations, node);
                return node;
            }
        }
        return original.call(registry, operations, lootTable);
    }

    /**
     * Replaces the item collection in {@code removeEmptyLootTable} with a plain check for
     * whether the node holds any items; a single placeholder stack stands for "not empty".
     */
    @WrapOperation(method = "removeEmptyLootTable",
            at = @At(value = "INVOKE",
                    target = "Lcom/yanny/ali/network/AbstractServer;collectItems(Lcom/yanny/ali/api/IDataNode;)Ljava/util/List;"))
    private static List<ItemStack> fastali$emptinessCheckWithoutItems(IDataNode node,
                                                                      Operation<List<ItemStack>> original) {
        if (FastAliConfig.OPTIMIZE_ALI && FastAliConfig.OPTIMIZE_ALI_EMPTINESS_CHECK) {
            // Counted only when the shortcut runs; the fallback path at the end is not recorded.
            AliOptimizations.recordEmptinessCheck();
            return AliOptimizations.hasItems(node)
                    ? Collections.singletonList(ItemStack.f_41583_)
                    : Collections.emptyList();
        }
        return original.call(node);
    }
}
