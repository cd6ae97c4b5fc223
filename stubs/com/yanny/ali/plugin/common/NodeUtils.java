package com.yanny.ali.plugin.common;

import com.yanny.ali.api.IOperation;
import com.yanny.ali.api.ListNode;

import java.util.List;

/** Stand-in for Advanced Loot Info (not served here). */
public final class NodeUtils {
	private NodeUtils() {
	}

	public static void processOperations(List<IOperation> operations, ListNode node) {
		for (IOperation operation : operations)
			operation.apply(node);
	}
}
