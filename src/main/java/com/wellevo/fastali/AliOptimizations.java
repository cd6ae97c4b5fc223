package com.wellevo.fastali;

import com.yanny.ali.api.IDataNode;
import com.yanny.ali.api.IItemNode;
import com.yanny.ali.api.ListNode;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * State shared between the ALI mixins.
 */
public final class AliOptimizations {

	/**
	 * Static holder only; never instantiated.
	 */
	private AliOptimizations() {
	}

	// ===== Entity cache (client) =====

	/**
	 * level -> entity type -> constructed sample entities. Dropped per level on unload.
	 */
	private static final Map<Level, Map<EntityType<?>, List<Entity>>> ENTITY_CACHE = new ConcurrentHashMap<>();

	public static List<Entity> getCachedEntities(EntityType<?> type, Level level) {
		final Map<EntityType<?>, List<Entity>> byType = ENTITY_CACHE.get(level);
		// Null means a miss for either an unknown level or an unknown type; the caller then builds
		// the entities itself.
		return byType != null ? byType.get(type) : null;
	}

	public static void cacheEntities(EntityType<?> type, Level level, List<Entity> entities) {
		if (entities != null) {
			// computeIfAbsent lets concurrent callers for one level share one inner map. Null
			// lists are never stored, so a null from getCachedEntities always means not built yet.
			ENTITY_CACHE.computeIfAbsent(level, k -> new ConcurrentHashMap<>()).put(type, entities);
		}
	}

	public static void invalidate(Level level) {
		ENTITY_CACHE.remove(level);
	}

	// ===== Parsed loot table reuse (server) =====

	private static LootTable plainTable;
	private static IDataNode plainNode;

	// Holds the node tree from the first parse of a table so a second parse of the same table instance can take it instead.
	// The stored node is handed out at most once.

	public static void rememberPlainNode(LootTable table, IDataNode node) {
		// Single slot: remembering another table replaces the previous pair.
		plainTable = table;
		plainNode = node;
	}

	public static IDataNode takePlainNode(LootTable table) {
		// Identity comparison, so only the same table instance matches. A null table never
		// matches, even when nothing is stored.
		if (table != null && table == plainTable) {
			IDataNode node = plainNode;
			// Cleared before returning, so a second take for the same table returns null and
			// forces a fresh parse.
			clearPlainNode();
			parseReuse.incrementAndGet();
			return node;
		}
		return null;
	}

	public static void clearPlainNode() {
		plainTable = null;
		plainNode = null;
	}

	// ===== Enchantment-registry scan memoization (server) =====

	// Per-item results of the enchant_randomly registry scan, keyed by item identity.

	private static final Map<Item, List<Enchantment>> ENCHANT_SCANS = new IdentityHashMap<>();

	public static List<Enchantment> getCachedEnchantScan(Item item) {
		final List<Enchantment> cached = ENCHANT_SCANS.get(item);
		// A stored null value looks the same as a miss and is not counted as a hit.
		if (cached != null)
			enchantCacheHits.incrementAndGet();
		return cached;
	}

	public static void cacheEnchantScan(Item item, List<Enchantment> enchantments) {
		ENCHANT_SCANS.put(item, enchantments);
	}

	public static void clearEnchantScans() {
		ENCHANT_SCANS.clear();
	}

	// ===== Emptiness check (server) =====

	/**
	 * Walks {@link IItemNode} leaves to discover if there is any item, stopping at the first non-empty one.
	 */
	public static boolean hasItems(IDataNode node) {
		if (node instanceof ListNode listNode) {
			for (IDataNode child : listNode.nodes()) {
				if (hasItems(child))
					return true;
			}
			return false;
		}
		// An empty ListNode and any node that is neither a list nor an item node both count as
		// empty.
		return node instanceof IItemNode itemNode && !itemNode.getItems().isEmpty();
	}

	// ===== Diagnostics =====

	private static final AtomicInteger entityCacheHits = new AtomicInteger();
	private static final AtomicInteger parseReuse = new AtomicInteger();
	private static final AtomicInteger enchantCacheHits = new AtomicInteger();
	private static final AtomicInteger emptinessChecks = new AtomicInteger();
	private static final AtomicInteger enchantScans = new AtomicInteger();
	private static final AtomicLong startNanos = new AtomicLong();
	private static volatile long clientStartNanos;

	public static void recordEntityCacheHit() {
		entityCacheHits.incrementAndGet();
	}

	public static void recordEmptinessCheck() {
		emptinessChecks.incrementAndGet();
	}

	public static void recordEnchantScan() {
		enchantScans.incrementAndGet();
	}

	/**
	 * Resets every server counter so the summary covers only this pass.
	 */
	public static void beginReadLootTables() {
		entityCacheHits.set(0);
		parseReuse.set(0);
		enchantCacheHits.set(0);
		emptinessChecks.set(0);
		enchantScans.set(0);
		startNanos.set(System.nanoTime());
	}

	public static void logReadLootTablesSummary() {
		// Integer division truncates: 2_499_999_999 ns elapsed logs 2499ms.
		final long totalMs = (System.nanoTime() - startNanos.get()) / 1_000_000L;
		Fastali.LOGGER.info("[FastALI] readLootTables {}ms | {} enchantment scans stopped at 2 matches | {} enchantment scans from cache | {} loot tables parsed once instead of twice | {} node trees emptiness-checked without materializing items | {} entity builds from cache", totalMs, enchantScans.get(), enchantCacheHits.get(), parseReuse.get(), emptinessChecks.get(), entityCacheHits.get());
	}

	/**
	 * Resets only the entity-cache counter; the server counters keep their values from the last
	 * loot pass.
	 */
	public static void beginProcessData() {
		entityCacheHits.set(0);
		clientStartNanos = System.nanoTime();
	}

	public static void logProcessDataSummary() {
		final long totalMs = (System.nanoTime() - clientStartNanos) / 1_000_000L;
		Fastali.LOGGER.info("[FastALI] processData {}ms | {} entity builds from cache", totalMs, entityCacheHits.get());
	}
}
