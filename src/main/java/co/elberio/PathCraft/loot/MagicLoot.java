/*
 * Adds level-scaled magic items to structure chest loot. forChest checks the config switch, the
 * table's structure CR and a CR-scaled chance. It then takes a tier from the area level at the
 * chest, one higher for a locked chest and capped at 5, and passes it to roll. roll makes a
 * separate draw for each item category, and higher tiers unlock more categories. Every
 * spell-bearing item gets its spell through spellBetween, which filters loaded spells by their
 * lowest list level and sorts them by id, so the pick does not depend on catalog order.
 */
package co.elberio.PathCraft.loot;

import co.elberio.PathCraft.compat.levelledworld.LevelledWorldCompat;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.Forging;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.item.PathCraftItems;
import co.elberio.PathCraft.item.ScrollItem;
import co.elberio.PathCraft.item.SpellPotionItem;
import co.elberio.PathCraft.item.SpellStaffItem;
import co.elberio.PathCraft.item.SpellWandItem;
import co.elberio.PathCraft.item.WondrousItem;
import co.elberio.PathCraft.item.WondrousTool;
import co.elberio.PathCraft.model.ItemAbilityDef;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.rules.LootLevel;
import co.elberio.PathCraft.spell.ItemCasting;
import co.elberio.PathCraft.spell.SpellItemData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Rolls level-scaled magic items onto structure chest loot; the tier follows the area level, and locked chests roll one tier higher. */
public final class MagicLoot {

    /** Chance a matched chest bears magic at this CR, capped at 65%. */
    public static double chance(int cr) {
        // The chance starts at 0.12 and rises 0.035 per CR: CR 5 gives 0.295, CR 15 gives 0.645,
        // and from CR 16 on the 0.65 cap applies.
        return Math.min(0.65d, 0.12d + 0.035d * cr);
    }

    /**
     * Returns an empty list when magic loot is switched off, when the table has no structure CR,
     * or when the chance roll misses.
     */
    public static List<ItemStack> forChest(ServerLevel level, BlockPos pos, String table, boolean locked, RandomSource random) {
        if (!PathCraftConfig.MAGIC_LOOT.get()) {
            return List.of();
        }
        OptionalInt cr = LootLevel.structureCr(table);
        // The chance is multiplied by the configured scale before the comparison, so a scale of 2
        // turns CR 5's 0.295 into 0.59.
        if (cr.isEmpty() || random.m_188500_() >= chance(cr.getAsInt()) * PathCraftConfig.MAGIC_LOOT_SCALE.get()) {
            return List.of();
        }
        // The table CR is passed to the area-level lookup along with the position. A locked chest
        // already at tier 5 stays at 5 because of the cap.
        int tier = Math.min(5, LootLevel.tier(LevelledWorldCompat.areaLevelOr(level, pos, cr.getAsInt())) + (locked ? 1 : 0));
        return roll(tier, random);
    }

    /**
     * The scroll is always attempted and is missing only when no spell falls in its range. Every
     * other category is an independent draw, so the list can come back empty. Wondrous items need
     * tier 2, wands, gear and tools need tier 3, and staves need tier 5.
     */
    public static List<ItemStack> roll(int tier, RandomSource random) {
        List<ItemStack> loot = new ArrayList<>();
        scroll(tier, random).ifPresent(loot::add);
        if (random.m_188501_() < 0.35f) {
            potion(random).ifPresent(loot::add);
        }
        if (random.m_188501_() < 0.35f) {
            loot.add(alchemical(random));
        }
        if (tier >= 2 && random.m_188501_() < 0.3f) {
            loot.add(wondrous(tier, random));
        }
        if (tier >= 3 && random.m_188501_() < 0.3f) {
            wand(tier, random).ifPresent(loot::add);
        }
        if (tier >= 3 && random.m_188501_() < 0.25f) {
            loot.add(gear(tier, random));
        }
        if (tier >= 3 && random.m_188501_() < 0.1f) {
            loot.add(new ItemStack(PathCraftItems.WONDROUS_TOOLS.get(pick(WondrousTool.Kind.values(), random).id()).get()));
        }
        if (tier >= 5 && random.m_188501_() < 0.15f) {
            staff(random).ifPresent(loot::add);
        }
        return loot;
    }

    private static <T> T pick(T[] values, RandomSource random) {
        return values[random.m_188503_(values.length)];
    }

    /** The standard casting floor for a spell level. */
    public static int minCasterLevel(int spellLevel) {
        // Spell level 0 gives 1 through the floor, and level 3 gives 5.
        return Math.max(1, 2 * spellLevel - 1);
    }

    /** The lowest level the spell has on any of its lists, or 0 if it has none. */
    public static int level(SpellDef spell) {
        // A spell with no list entry counts as level 0, so it only qualifies for ranges whose low
        // bound is 0 or below.
        return spell.levels().values().stream().mapToInt(Integer::intValue).min().orElse(0);
    }

    /**
     * Both bounds are inclusive. Candidates are sorted by id so the pick does not hang on catalog
     * order, and no random draw is taken when none qualify.
     */
    public static Optional<SpellDef> spellBetween(int low, int high, RandomSource random, boolean potionable) {
        List<SpellDef> candidates = PathCraftData.characters().spells().stream()
                .filter(s -> level(s) >= low && level(s) <= high)
                .filter(s -> !potionable || ItemCasting.potionable(s, level(s)))
                .sorted(Comparator.comparing(SpellDef::id)).toList();
        return candidates.isEmpty() ? Optional.empty() : Optional.of(candidates.get(random.m_188503_(candidates.size())));
    }

    private static Optional<ItemStack> scroll(int tier, RandomSource random) {
        // Spell levels run from one below the tier to one above it. The caster level is the larger
        // of the spell's floor and 2 × tier + 1, so at tier 3 a level-2 spell gets max(3, 7) = 7.
        return spellBetween(tier - 1, tier + 1, random, false).map(s -> ScrollItem.of(s.id(), Math.max(minCasterLevel(level(s)), 2 * tier + 1)));
    }

    private static Optional<ItemStack> potion(RandomSource random) {
        // Only potionable spells of levels 1 to 3 are used, at caster level 3 or higher; a level-3
        // spell gets max(5, 3) = 5.
        return spellBetween(1, 3, random, true).map(s -> SpellPotionItem.of(s.id(), Math.max(minCasterLevel(level(s)), 3)));
    }

    /** One to three of a random alchemical item. */
    private static ItemStack alchemical(RandomSource random) {
        List<Item> items = List.of(PathCraftItems.ALCHEMISTS_FIRE.get(), PathCraftItems.ACID_FLASK.get(), PathCraftItems.THUNDERSTONE.get(),
                PathCraftItems.SMOKESTICK.get(), PathCraftItems.TANGLEFOOT_BAG.get(), PathCraftItems.HOLY_WATER.get(),
                PathCraftItems.UNHOLY_WATER.get(), PathCraftItems.ANTITOXIN.get(), PathCraftItems.SUNROD.get(), PathCraftItems.TINDERTWIG.get());
        return new ItemStack(items.get(random.m_188503_(items.size())), 1 + random.m_188503_(3));
    }

    /** A random wondrous item with a bonus scaled to the tier and capped by the kind's maximum. */
    private static ItemStack wondrous(int tier, RandomSource random) {
        WondrousItem.Kind kind = pick(WondrousItem.Kind.values(), random);
        int low = Math.max(1, tier - 2);
        // The bonus runs from low up to the tier before the kind's maximum trims it: tier 2 gives
        // 1 or 2, and tier 5 gives 3 to 5.
        int bonus = Math.min(kind.maxBonus(), low + random.m_188503_(Math.max(1, tier - low + 1)));
        return WondrousItem.of(kind, bonus);
    }

    private static Optional<ItemStack> wand(int tier, RandomSource random) {
        return spellBetween(1, Math.min(4, tier), random, false).map(s -> {
            ItemStack wand = SpellWandItem.of(s.id(), Math.max(minCasterLevel(level(s)), 2 * tier + 1));
            // Re-reads the data SpellWandItem.of just stored, then rewrites it with the same spell
            // and caster level and a third value of 10 plus a random draw bounded by 41.
            // orElseThrow fails if of stored no data.
            SpellItemData data = SpellItemData.of(wand).orElseThrow();
            SpellItemData.write(wand, data.spell(), data.casterLevel(), 10 + random.m_188503_(41));
            return wand;
        });
    }

    private static Optional<ItemStack> staff(RandomSource random) {
        return spellBetween(3, 6, random, false).map(s -> {
            // Staves take spells of levels 3 to 6 at caster level 11 or more, and their third
            // value is 4 plus a draw bounded by 7.
            ItemStack staff = SpellStaffItem.of(s.id(), Math.max(minCasterLevel(level(s)), 11));
            SpellItemData data = SpellItemData.of(staff).orElseThrow();
            SpellItemData.write(staff, data.spell(), data.casterLevel(), 4 + random.m_188503_(7));
            return staff;
        });
    }

    /** A masterwork weapon or armor piece with an enhancement bonus within its forging capacity and, from tier 4, sometimes a fitting item
     *  ability. */
    private static ItemStack gear(int tier, RandomSource random) {
        // From tier 4, three more candidates join these eight, so the pick is made among eleven.
        List<Item> candidates = new ArrayList<>(List.of(Items.f_42383_, Items.f_42386_, Items.f_42411_, Items.f_42469_,
                Items.f_42468_, Items.f_42470_, Items.f_42471_, Items.f_42465_));
        if (tier >= 4) {
            candidates.addAll(List.of(Items.f_42388_, Items.f_42473_, Items.f_42391_));
        }
        ItemStack stack = new ItemStack(candidates.get(random.m_188503_(candidates.size())));
        // The stack is marked before its capacity is read, so Forging.capacity sees the masterwork
        // stack.
        Masterwork.mark(stack);
        int capacity = Forging.capacity(stack);
        // The bonus is tier minus 2, limited to 5 and to the capacity, but never below 1: tier 3
        // gives 1, and tier 5 with capacity 2 gives 2.
        int bonus = Math.max(1, Math.min(Math.min(5, tier - 2), capacity));
        if (Enhancement.fits(stack)) {
            Enhancement.set(stack, bonus);
        }
        if (tier >= 4 && random.m_188501_() < 0.5f) {
            // An ability qualifies only if it fits the item and its cost fits in what is left of
            // the capacity after what the stack already uses. Sorting by id keeps the pick
            // independent of catalog order.
            List<ItemAbilityDef> fitting = PathCraftData.itemAbilities().values().stream()
                    .filter(d -> ItemAbilities.fits(stack, d) && d.cost() + Forging.used(stack) <= capacity)
                    .sorted(Comparator.comparing(ItemAbilityDef::id)).toList();
            if (!fitting.isEmpty()) {
                ItemAbilities.add(stack, fitting.get(random.m_188503_(fitting.size())).id());
            }
        }
        return stack;
    }

    private MagicLoot() {
    }
}
