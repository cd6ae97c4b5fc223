package com.yanny.ali.api;

/** Stand-in for Advanced Loot Info (not served here): one change a loot modifier makes to a node tree. */
public interface IOperation {
	void apply(ListNode root);
}
