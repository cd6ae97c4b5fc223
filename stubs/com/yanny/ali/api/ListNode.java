package com.yanny.ali.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Advanced Loot Info (not served here): a node holding other nodes. */
public class ListNode implements IDataNode {
	private final List<IDataNode> nodes = new ArrayList<>();

	public List<IDataNode> nodes() {
		return nodes;
	}

	@Override
	public String toString() {
		return nodes.toString();
	}
}
