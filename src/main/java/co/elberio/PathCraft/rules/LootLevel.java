/*
 * Maps loot tables and structure ids to a loot level, and turns loot levels into tiers, lock DCs
 * and lock names. Built-in tables are checked first, then an Extra set installed through use and
 * held in a volatile static, which adds exact chest levels, chest prefixes, village prefixes and
 * structure levels. Extras combine through with, where the later set overrides the earlier, and
 * every lookup reads whichever set was installed last.
 */
package co.elberio.PathCraft.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

public final class LootLevel {

	/**
	 * Chests and structures give exact levels, prefixes match loot tables by their start, and
	 * villages lists prefixes counted as village loot.
	 */
	public record Extra(Map<String, Integer> chests, Map<String, Integer> prefixes,
			List<String> villages, Map<String, Integer> structures) {

		public static final Extra NONE = new Extra(Map.of(), Map.of(), List.of(), Map.of());

		/**
		 * Copying makes each Extra immutable, so a set shared through the volatile field cannot
		 * change after it is installed; Map.copyOf and List.copyOf throw on null keys, values or
		 * elements.
		 */
		public Extra {
			chests = Map.copyOf(chests);
			prefixes = Map.copyOf(prefixes);
			villages = List.copyOf(villages);
			structures = Map.copyOf(structures);
		}

		/**
		 * Equal keys take the value from later, while village prefixes are appended in order, so
		 * merging a then b lets b win every clash.
		 */
		public Extra with(Extra later) {
			Map<String, Integer> c = new HashMap<>(chests);
			c.putAll(later.chests);
			Map<String, Integer> p = new HashMap<>(prefixes);
			p.putAll(later.prefixes);
			Map<String, Integer> st = new HashMap<>(structures);
			st.putAll(later.structures);
			List<String> v = new ArrayList<>(villages);
			// The contains check keeps the list free of repeats, so [x, y] merged with [y, z]
			// gives [x, y, z].
			later.villages.stream().filter(x -> !v.contains(x)).forEach(v::add);
			return new Extra(c, p, v, st);
		}

		/**
		 * An exact chest entry wins; otherwise the longest matching prefix decides, so with
		 * mod:chests/ at 3 and mod:chests/x at 5, table mod:chests/x_y gets 5. Empty when nothing
		 * matches.
		 */
		OptionalInt chest(String table) {
			Integer exact = chests.get(table);
			if (exact != null) {
				return OptionalInt.of(exact);
			}
			String best = null;
			for (String prefix : prefixes.keySet()) {
				if (table.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			return best == null ? OptionalInt.empty() : OptionalInt.of(prefixes.get(best));
		}
	}

	/**
	 * Volatile so a set installed by use on one thread is seen by lookups on others; starts as
	 * NONE.
	 */
	private static volatile Extra extra = Extra.NONE;

	public static void use(Extra added) {
		// Null resets to NONE rather than storing null, so lookups need no null check; each call
		// replaces the whole set, so callers merge with with beforehand.
		extra = added == null ? Extra.NONE : added;
	}

	/**
	 * Built-in loot table levels, matched by exact name before the installed extra is consulted.
	 */
	private static final Map<String, Integer> STRUCTURE_CR = Map.ofEntries(
			Map.entry("minecraft:chests/village/village_armorer", 1),
			Map.entry("minecraft:chests/village/village_butcher", 1),
			Map.entry("minecraft:chests/village/village_cartographer", 1),
			Map.entry("minecraft:chests/village/village_desert_house", 1),
			Map.entry("minecraft:chests/village/village_fisher", 1),
			Map.entry("minecraft:chests/village/village_fletcher", 1),
			Map.entry("minecraft:chests/village/village_mason", 1),
			Map.entry("minecraft:chests/village/village_plains_house", 1),
			Map.entry("minecraft:chests/village/village_savanna_house", 1),
			Map.entry("minecraft:chests/village/village_shepherd", 1),
			Map.entry("minecraft:chests/village/village_snowy_house", 1),
			Map.entry("minecraft:chests/village/village_taiga_house", 1),
			Map.entry("minecraft:chests/village/village_tannery", 1),
			Map.entry("minecraft:chests/village/village_temple", 2),
			Map.entry("minecraft:chests/village/village_toolsmith", 2),
			Map.entry("minecraft:chests/village/village_weaponsmith", 2),
			Map.entry("minecraft:chests/simple_dungeon", 3),
			Map.entry("minecraft:chests/abandoned_mineshaft", 3),
			Map.entry("minecraft:chests/desert_pyramid", 4),
			Map.entry("minecraft:chests/jungle_temple", 4),
			Map.entry("minecraft:chests/shipwreck_treasure", 4),
			Map.entry("minecraft:chests/shipwreck_supply", 4),
			Map.entry("minecraft:chests/shipwreck_map", 4),
			Map.entry("minecraft:chests/buried_treasure", 4),
			Map.entry("minecraft:chests/igloo_chest", 3),
			Map.entry("minecraft:chests/ruined_portal", 4),
			Map.entry("minecraft:chests/pillager_outpost", 5),
			Map.entry("minecraft:chests/stronghold_corridor", 5),
			Map.entry("minecraft:chests/stronghold_crossing", 5),
			Map.entry("minecraft:chests/stronghold_library", 6),
			Map.entry("minecraft:chests/underwater_ruin_small", 3),
			Map.entry("minecraft:chests/underwater_ruin_big", 4),
			Map.entry("minecraft:chests/woodland_mansion", 8),
			Map.entry("minecraft:chests/nether_bridge", 7),
			Map.entry("minecraft:chests/bastion_treasure", 9),
			Map.entry("minecraft:chests/bastion_other", 9),
			Map.entry("minecraft:chests/bastion_bridge", 9),
			Map.entry("minecraft:chests/bastion_hoglin_stable", 9),
			Map.entry("minecraft:chests/ancient_city", 12),
			Map.entry("minecraft:chests/ancient_city_ice_box", 12),
			Map.entry("minecraft:chests/end_city_treasure", 14));

	/**
	 * Prefix families come first, so any village, ruined portal, shipwreck, ocean ruin or
	 * mineshaft variant gets a fixed level; other ids try the built-in table, then the installed
	 * structures.
	 */
	public static OptionalInt structureCrOf(String structure) {
		if (structure.startsWith("minecraft:village_")) {
			return OptionalInt.of(2);
		} else if (structure.startsWith("minecraft:ruined_portal")) {
			return OptionalInt.of(4);
		} else if (structure.startsWith("minecraft:shipwreck")) {
			return OptionalInt.of(4);
		} else if (structure.startsWith("minecraft:ocean_ruin")) {
			return OptionalInt.of(3);
		} else if (structure.startsWith("minecraft:mineshaft")) {
			return OptionalInt.of(3);
		}
		Integer cr = STRUCTURE_ID_CR.get(structure);
		if (cr == null) {
			cr = extra.structures().get(structure);
		}
		return cr == null ? OptionalInt.empty() : OptionalInt.of(cr);
	}

	/**
	 * Exact structure ids outside those prefix families; an entry here wins over an installed one
	 * with the same id.
	 */
	private static final Map<String, Integer> STRUCTURE_ID_CR = Map.ofEntries(
			Map.entry("minecraft:swamp_hut", 3),
			Map.entry("minecraft:igloo", 3),
			Map.entry("minecraft:trail_ruins", 3),
			Map.entry("minecraft:desert_pyramid", 4),
			Map.entry("minecraft:jungle_pyramid", 4),
			Map.entry("minecraft:buried_treasure", 4),
			Map.entry("minecraft:pillager_outpost", 5),
			Map.entry("minecraft:stronghold", 6),
			Map.entry("minecraft:fortress", 7),
			Map.entry("minecraft:mansion", 8),
			Map.entry("minecraft:monument", 8),
			Map.entry("minecraft:bastion_remnant", 9),
			Map.entry("minecraft:ancient_city", 12),
			Map.entry("minecraft:end_city", 14));

	/**
	 * Built-in entries take precedence, so an installed chest or prefix can only set levels for
	 * tables missing from STRUCTURE_CR.
	 */
	public static OptionalInt structureCr(String lootTable) {
		Integer cr = STRUCTURE_CR.get(lootTable);
		return cr == null ? extra.chest(lootTable) : OptionalInt.of(cr);
	}

	/**
	 * Built-in village chests match by prefix; after that each installed village prefix is tried
	 * in list order.
	 */
	public static boolean village(String lootTable) {
		if (lootTable.startsWith("minecraft:chests/village/")) {
			return true;
		}
		for (String prefix : extra.villages()) {
			if (lootTable.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits levels into bands 1..5: level 7 falls in 6..9 and gives tier 3, while zero and
	 * negatives give tier 1.
	 */
	public static int tier(int lootLevel) {
		if (lootLevel <= 2) {
			return 1;
		} else if (lootLevel <= 5) {
			return 2;
		} else if (lootLevel <= 9) {
			return 3;
		} else if (lootLevel <= 15) {
			return 4;
		} else {
			return 5;
		}
	}

	/**
	 * Level 4 still gives 20 and 5 jumps to 25; anything above 15 gives 40.
	 */
	public static int lockDc(int lootLevel) {
		if (lootLevel <= 4) {
			return 20;
		} else if (lootLevel <= 9) {
			return 25;
		} else if (lootLevel <= 15) {
			return 30;
		} else {
			return 40;
		}
	}

	/**
	 * Works by thresholds, so any DC gets a name, not only the four lockDc returns; 22 reads as
	 * average.
	 */
	public static String lockName(int dc) {
		return dc <= 20 ? "simple" : dc <= 25 ? "average" : dc <= 30 ? "good" : "superior";
	}

	private LootLevel() {
	}
}
