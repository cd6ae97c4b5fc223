package com.yanny.ali.plugin.common.nodes;

import com.yanny.ali.api.ListNode;

/** Stand-in for Advanced Loot Info (not served here): the root of a parsed loot table. */
public class LootTableNode extends ListNode {
}
