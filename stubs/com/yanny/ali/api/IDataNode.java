package com.yanny.ali.api;

/** Stand-in for Advanced Loot Info (not served here): a node of a parsed loot table. */
public interface IDataNode {
}
