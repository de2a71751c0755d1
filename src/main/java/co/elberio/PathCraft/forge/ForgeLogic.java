package co.elberio.PathCraft.forge;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.Forging;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.item.PathCraftItems;
import co.elberio.PathCraft.item.ScrollItem;
import co.elberio.PathCraft.item.SpellStaffItem;
import co.elberio.PathCraft.item.SpellWandItem;
import co.elberio.PathCraft.item.WondrousItem;
import co.elberio.PathCraft.item.WondrousTool;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.ItemAbilityDef;
import co.elberio.PathCraft.model.PreparedSpell;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.rules.ArcaneCapacity;
import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.SpellItemData;
import co.elberio.PathCraft.spell.SpellService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

/** Forge choices: the options offered for an item, why a character may be refused one, and the result of
 *  applying one. */
public final class ForgeLogic {

    /** The skill the forge checks. */
    public static final String SKILL = "pathcraft:spellcraft";

    /** Highest spell level a wand can hold. */
    public static final int WAND_MAX_SPELL_LEVEL = 4;
    public static final int WAND_CHARGES = 50;
    /** Highest spell level a staff can hold. */
    public static final int STAFF_MAX_SPELL_LEVEL = 6;
    /** Most charges a staff holds; a recharge fills it up to this. */
    public static final int STAFF_CHARGES = 10;

    /**
     * Why a forge choice is refused. Each value carries its translation key.
     */
    public enum Refusal {
        /** The item-creation feat this choice needs is missing. */
        NO_FEAT("pathcraft.forge.no_feat"),
        /**
         * The capacity used after the change would not fit the item.
         */
        TOO_MUCH("pathcraft.forge.too_much"),
        /**
         * Spellcraft is too low for the option's required caster level.
         */
        SPELLCRAFT("pathcraft.forge.spellcraft"),
        /**
         * The lapis stack is not lapis or holds too few.
         */
        NO_LAPIS("pathcraft.forge.no_lapis"),
        /**
         * There is no reagent of the option's tier or higher.
         */
        NO_REAGENT("pathcraft.forge.no_reagent"),
        /**
         * The player has fewer levels than the option costs.
         */
        NO_LEVELS("pathcraft.forge.no_levels"),
        /** A record or copy choice needs a character who keeps a codex. */
        NO_CODEX("pathcraft.forge.no_codex"),
        /** A scribe choice needs the scribe-scroll feature. */
        NO_SCRIBE("pathcraft.forge.no_scribe"),
        /**
         * The wand feat is missing.
         */
        NO_WAND("pathcraft.forge.no_wand"),
        /**
         * The staff feat is missing.
         */
        NO_STAFF("pathcraft.forge.no_staff"),
        /**
         * The wondrous feat is missing, for tool or wondrous options.
         */
        NO_WONDROUS("pathcraft.forge.no_wondrous"),
        /**
         * The ring feat is missing, for a wondrous kind whose feat is "ring".
         */
        NO_RING("pathcraft.forge.no_ring"),
        /** No unspent spell slot of the recharge level. */
        NO_SLOT("pathcraft.forge.no_slot");

        private final String key;

        Refusal(String key) { this.key = key; }

        public String key() {
            return key;
        }
    }

    /** The item tag of forge reagents of the given tier. */
    public static TagKey<Item> reagentTag(int tier) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("pathcraft", "forge_reagent/tier_" + tier));
    }

    /** Whether the stack is a reagent fit to cover a cost at {@code tier} — a reagent of that tier or any
     * higher one up to 3. */
    public static boolean isReagent(ItemStack stack, int tier) {
        // Tiers run up to 3. A tier 1 cost accepts reagents of tiers 1, 2 and 3, and a tier above
        // 3 matches nothing.
        for (int t = tier; t <= 3; t++) {
            if (stack.m_204117_(reagentTag(t))) return true;
        }
        return false;
    }

    /** Whether the character has arcane prepared spellcasting, and so keeps a codex. */
    public static boolean keepsCodex(CompiledCharacter c) {
        // A missing tradition or style reads as empty text and never matches.
        return c.featuresOfType("pathcraft:spellcasting")
                .anyMatch(f -> f.string("tradition").orElse("").equals("arcane")
                        && f.string("style").orElse("").equals("prepared"));
    }

    /** The forge choices for the item, given the source stack beside it. */
    public static List<ForgeOption> options(Player player, ItemStack item, ItemStack source) {
        List<ForgeOption> options = new ArrayList<>();
        // Record options come first and are added for any item, as long as the source is an
        // enchanted book. The branches below append after them.
        if (keepsCodex(CharacterService.compiled(player))) recordOptions(player, source, options);
        if (item.m_150930_(Items.f_42517_)) {
            copyOptions(player, options);
            return options;
        }
        if (item.m_150930_(Items.f_42516_)) {
            scribeOptions(player, options);
            return options;
        }
        if (item.m_150930_(Items.f_42398_)) {
            wandOptions(player, options);
            return options;
        }
        // Branch order decides which options an item gets. Each branch returns, so a base that is
        // both a tool base and a wondrous base only gets tool options. Only the equipment path at
        // the end gets arcana discounts.
        if (!toolKinds(item).isEmpty() || item.m_150930_(Items.f_42613_)) {   // a tool base, or the necklace base
            toolOptions(item, options);
            return options;
        }
        if (!wondrousKinds(item).isEmpty()) {
            wondrousOptions(wondrousKinds(item), options);
            return options;
        }
        if (item.m_150930_(Items.f_42585_)) {        // a new staff
            staffOptions(player, options, null);
            return options;
        }
        if (item.m_41720_() instanceof SpellStaffItem) {
            rechargeOptions(player, item, options);
            if (SpellStaffItem.spells(item).size() < SpellStaffItem.MAX_SPELLS) {
                staffOptions(player, options, item);
            }
            return options;
        }
        itemOptions(item, source, options);
        return arcanaDiscounts(player, options);
    }

    /** Applies the character's discounts to enchant options: each {@code pathcraft:enchant_refund} takes lapis,
     *  each {@code pathcraft:cheap_overcap} takes levels from options past the vanilla maximum, both floored
     *  at 1. */
    private static List<ForgeOption> arcanaDiscounts(Player player, List<ForgeOption> options) {
        CompiledCharacter c = CharacterService.compiled(player);
        int lapisOff = c.featuresOfType("pathcraft:enchant_refund").mapToInt(f -> f.integer("lapis", 1)).sum();
        int levelsOff = c.featuresOfType("pathcraft:cheap_overcap").mapToInt(f -> f.integer("levels", 1)).sum();
        // With no discount the same list is returned, not a copy.
        if (lapisOff == 0 && levelsOff == 0) return options;
        List<ForgeOption> cheaper = new ArrayList<>(options.size());
        for (ForgeOption o : options) {
            if (o.kind() != ForgeOption.Kind.ENCHANT) {
                cheaper.add(o);
                continue;
            }
            ResourceLocation key = ResourceLocation.m_135820_(o.enchantment());
            Enchantment enchantment = key == null ? null
                    : ForgeRegistries.ENCHANTMENTS.getValue(key);
            // Only options whose target level is above the registered maximum get the level
            // discount. An id that resolves to no enchantment counts as not past it.
            boolean past = enchantment != null && o.level() > enchantment.m_6586_();
            // ForgeOption is rebuilt field by field here, so a field added to it must be copied
            // too. Both discounts stop at 1: 6 lapis less two refunds of 1 gives 4, and 2 less 5
            // gives 1.
            cheaper.add(new ForgeOption(o.id(), o.label(), o.added(), o.usedAfter(), o.requiredCl(),
                    Math.max(1, o.lapis() - lapisOff),
                    past ? Math.max(1, o.levels() - levelsOff) : o.levels(),
                    o.tier(), o.seconds(), o.usesSource()));
        }
        return cheaper;
    }

    /** Record options for each enchantment on the source book at a higher level than the codex holds. */
    private static void recordOptions(Player player, ItemStack source, List<ForgeOption> options) {
        if (!(source.m_41720_() instanceof EnchantedBookItem)) return;
        Map<String, Integer> codex = CharacterEvents.of(player).codex();
        List<Map.Entry<Enchantment, Integer>> entries = new ArrayList<>(EnchantmentHelper.m_44831_(source).entrySet());
        // Sorting by registry key text keeps the option order stable across calls. A key that
        // cannot be resolved sorts as "null".
        entries.sort(Comparator.comparing(e -> String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(e.getKey()))));
        for (Map.Entry<Enchantment, Integer> entry : entries) {
            String id = String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(entry.getKey()));
            // Offered only when the book's level is strictly higher than the codex's, and an
            // enchantment missing from the codex counts as level 0. A record option costs nothing
            // and uses the source.
            if (codex.getOrDefault(id, 0) < entry.getValue()) {
                options.add(new ForgeOption("record:" + id + ":" + entry.getValue(),
                        Component.m_237110_("pathcraft.forge.record",
                                entry.getKey().m_44700_(entry.getValue())),
                        0, 0, 0, 0, 0, 0, 0, true));
            }
        }
    }

    /**
     * One copy option per codex entry whose id resolves to a registered enchantment, in the codex
     * map's iteration order. Entries that do not resolve are skipped.
     */
    private static void copyOptions(Player player, List<ForgeOption> options) {
        Map<String, Integer> codex = CharacterEvents.of(player).codex();
        for (Map.Entry<String, Integer> entry : codex.entrySet()) {
            ResourceLocation key = ResourceLocation.m_135820_(entry.getKey());
            Enchantment enchantment = key == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(key);
            if (enchantment == null) continue;
            int level = entry.getValue();
            // Required caster level is at least twice the level, with a floor of 11 when m_6591_
            // holds and 3 otherwise. Level 5 gives 10 without the flag and 11 with it. The same
            // flag sets reagent tier 2 instead of 0.
            int requiredCl = Math.max(enchantment.m_6591_() ? 11 : 3, 2 * level);
            options.add(new ForgeOption("copy:" + entry.getKey() + ":" + level,
                    Component.m_237110_("pathcraft.forge.copy", enchantment.m_44700_(level)),
                    level, 0, requiredCl,
                    ArcaneCapacity.lapis(level), ArcaneCapacity.levels(level),
                    enchantment.m_6591_() ? 2 : 0, ArcaneCapacity.seconds(level), false));
        }
    }

    /** One scroll option per spell in the player's books, at the highest caster level that has CL ≥ 2L−1. */
    private static void scribeOptions(Player player, List<ForgeOption> options) {
        // The TreeMap keeps the options sorted by spell id.
        Map<String, int[]> best = new TreeMap<>();
        for (SpellService.Caster caster : SpellService.casters(player)) {
            for (Map.Entry<String, Integer> spell : SpellService.book(player, caster).entrySet()) {
                int level = spell.getValue();
                // CL must be at least 2L−1 with a floor of 1, so a level 0 spell needs CL 1 and a
                // level 3 spell needs CL 5.
                if (caster.casterLevel() < Math.max(1, 2 * level - 1)) continue;
                int[] held = best.get(spell.getKey());
                // The caster with the highest caster level wins. On a tie the first caster seen
                // keeps the entry, and the stored spell level is taken from that caster's book.
                if (held != null && held[1] >= caster.casterLevel()) continue;
                best.put(spell.getKey(), new int[]{level, caster.casterLevel()});
            }
        }
        for (Map.Entry<String, int[]> entry : best.entrySet()) {
            options.add(scribeOption(entry.getKey(), entry.getValue()[0], entry.getValue()[1]));
        }
    }

    public static ForgeOption scribeOption(String spell, int level, int casterLevel) {
        // Level 0 spells are costed as level 1.
        int points = Math.max(1, level);
        // The id ends in the caster level, not the spell level. apply cuts at the last colon, so a
        // spell id that holds a colon still parses.
        return new ForgeOption("scribe:" + spell + ":" + casterLevel,
                Component.m_237110_("pathcraft.forge.scribe", SpellItemData.name(spell), casterLevel),
                points, 0, 0, ArcaneCapacity.lapis(points), ArcaneCapacity.levels(points),
                0, ArcaneCapacity.seconds(points), false);
    }

    /** One wand option per spell of level 4 or lower in the player's books, at the highest caster level that
     *  has CL ≥ 2L−1. */
    private static void wandOptions(Player player, List<ForgeOption> options) {
        Map<String, int[]> best = new TreeMap<>();
        for (SpellService.Caster caster : SpellService.casters(player)) {
            for (Map.Entry<String, Integer> spell : SpellService.book(player, caster).entrySet()) {
                int level = spell.getValue();
                if (level > WAND_MAX_SPELL_LEVEL || caster.casterLevel() < Math.max(1, 2 * level - 1)) continue;
                int[] held = best.get(spell.getKey());
                if (held != null && held[1] >= caster.casterLevel()) continue;
                best.put(spell.getKey(), new int[]{level, caster.casterLevel()});
            }
        }
        for (Map.Entry<String, int[]> entry : best.entrySet()) {
            options.add(wandOption(entry.getKey(), entry.getValue()[0], entry.getValue()[1]));
        }
    }

    public static ForgeOption wandOption(String spell, int level, int casterLevel) {
        // Costs scale with level + 1. A level 2 spell adds 3 and costs 9 lapis, 6 levels and 90
        // seconds at reagent tier 2. Levels 0 and 1 use tier 1.
        int size = level + 1;
        return new ForgeOption("wand:" + spell + ":" + casterLevel,
                Component.m_237110_("pathcraft.forge.wand", SpellItemData.name(spell), casterLevel),
                size, 0, 0, 3 * size, 2 * size, level <= 1 ? 1 : 2, 30 * size, false);
    }

    /** The wondrous-item kinds whose base is this item; empty when it is no base. */
    static List<WondrousItem.Kind> wondrousKinds(ItemStack item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item.m_41720_());
        List<WondrousItem.Kind> kinds = new ArrayList<>();
        for (WondrousItem.Kind kind : WondrousItem.Kind.values()) {
            // Several kinds can share one base, so every match is returned. An item with no
            // registry key gives an empty list.
            if (key != null && key.toString().equals(kind.base())) kinds.add(kind);
        }
        return kinds;
    }

    /** The tool kinds whose base is this item. */
    static List<WondrousTool.Kind> toolKinds(ItemStack item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item.m_41720_());
        List<WondrousTool.Kind> kinds = new ArrayList<>();
        for (WondrousTool.Kind kind : WondrousTool.Kind.values()) {
            if (key != null && key.toString().equals(kind.base())) kinds.add(kind);
        }
        return kinds;
    }

    /** The tool options for a base: the kinds it becomes, then the necklace of fireballs on its base. */
    static void toolOptions(ItemStack item, List<ForgeOption> options) {
        for (WondrousTool.Kind kind : toolKinds(item)) {
            options.add(tool("tool:" + kind.id(), "item.pathcraft." + kind.id(), kind.points()));
        }
        if (item.m_150930_(Items.f_42613_)) {
            options.add(tool("tool:necklace_of_fireballs", "item.pathcraft.necklace_of_fireballs",
                    5));
        }
    }

    private static ForgeOption tool(String id, String nameKey, int points) {
        // The necklace has 5 points, giving CL max(3, 10) = 10, 15 lapis, 10 levels and 125
        // seconds.
        int requiredCl = Math.max(3, 2 * points);
        return new ForgeOption(id,
                Component.m_237110_("pathcraft.forge.make", Component.m_237115_(nameKey)),
                points, 0, requiredCl, 3 * points, 2 * points,
                ArcaneCapacity.reagentTier(requiredCl), 25 * points, false);
    }

    /** Wondrous items: one option per bonus 1..max of every kind this base can be; CL ≥ max(3, 4 × bonus − 1)
     *  and 4 × bonus² lapis. */
    static void wondrousOptions(List<WondrousItem.Kind> kinds, List<ForgeOption> options) {
        for (WondrousItem.Kind kind : kinds) {
            for (int bonus = 1; bonus <= kind.maxBonus(); bonus++) {
                // Bonus 2 needs CL 7 and costs 16 lapis, 6 levels and 60 seconds. Bonus 1 needs CL
                // 3 and 4 lapis.
                int requiredCl = Math.max(3, 4 * bonus - 1);
                options.add(new ForgeOption("wondrous:" + kind.id() + ":" + bonus,
                        Component.m_237110_("pathcraft.forge.wondrous", "+" + bonus,
                                Component.m_237115_("item.pathcraft." + kind.id())),
                        bonus, 0, requiredCl, 4 * bonus * bonus, 3 * bonus,
                        ArcaneCapacity.reagentTier(requiredCl), 30 * bonus, false));
            }
        }
    }

    /** Spellcraft: the skill bonus plus every {@code pathcraft:forge_bonus}. */
    public static double spellcraft(CompiledCharacter c) {
        // A forge_bonus without a value adds 0.
        return c.skillBonus(SKILL) + c.featuresOfType("pathcraft:forge_bonus").mapToDouble(f -> f.number("value", 0.0)).sum();
    }

    /** One staff option per spell of level 6 or lower in the player's books, at the highest caster level that
     *  has CL ≥ 2L−1 — for a new staff, or, given one, for the spells it does not hold yet. */
    private static void staffOptions(Player player, List<ForgeOption> options, ItemStack staff) {
        // Spells already in the staff are skipped even when a higher caster level could write
        // them. A null staff means a new one, so nothing is skipped.
        Set<String> inStaff = new HashSet<>();
        if (staff != null) SpellStaffItem.spells(staff).forEach(e -> inStaff.add(e.spell()));
        Map<String, int[]> best = new TreeMap<>();
        for (SpellService.Caster caster : SpellService.casters(player)) {
            for (Map.Entry<String, Integer> spell : SpellService.book(player, caster).entrySet()) {
                int level = spell.getValue();
                if (level > STAFF_MAX_SPELL_LEVEL || caster.casterLevel() < Math.max(1, 2 * level - 1)) continue;
                if (inStaff.contains(spell.getKey())) continue;              // already in the staff
                int[] held = best.get(spell.getKey());
                if (held != null && held[1] >= caster.casterLevel()) continue;
                best.put(spell.getKey(), new int[]{level, caster.casterLevel()});
            }
        }
        for (Map.Entry<String, int[]> entry : best.entrySet()) {
            options.add(staffOption(entry.getKey(), entry.getValue()[0], entry.getValue()[1], staff != null));
        }
    }

    public static ForgeOption staffOption(String spell, int level, int casterLevel, boolean adding) {
        // A level 4 spell gives size 5, 20 lapis, 15 levels, 200 seconds and tier 3, while levels
        // 3 and lower use tier 2. The id is the same whether adding to a staff or making a new
        // one; only the label differs.
        int size = level + 1;
        return new ForgeOption("staff:" + spell + ":" + casterLevel,
                Component.m_237110_(adding ? "pathcraft.forge.staff_add" : "pathcraft.forge.staff",
                        SpellItemData.name(spell), casterLevel),
                size, 0, 0, 4 * size, 3 * size, level <= 3 ? 2 : 3, 40 * size, false);
    }

    /** Recharge a staff below ten charges: one option per level of an unused prepared spell that is at least
     * the cost of the staff's cheapest spell, adding that many charges up to ten. */
    private static void rechargeOptions(Player player, ItemStack staff, List<ForgeOption> options) {
        SpellItemData data = SpellItemData.of(staff).orElse(null);
        // No options are offered without spell data or at ten or more charges.
        if (data == null || data.charges() >= STAFF_CHARGES) return;
        int least = Integer.MAX_VALUE;
        for (SpellStaffItem.Entry entry : SpellStaffItem.spells(staff)) {
            SpellDef spell = SpellService.spell(entry.spell());
            if (spell != null) least = Math.min(least, SpellStaffItem.cost(spell));
        }
        // When none of the staff's spells resolves there is no cheapest cost, so no recharge is
        // offered.
        if (least == Integer.MAX_VALUE) return;
        // The sorted set offers each qualifying spell level once, lowest first, however many
        // prepared spells share it.
        TreeSet<Integer> levels = new TreeSet<>();
        for (PreparedSpell p : CharacterEvents.of(player).prepared()) {
            if (!p.used() && p.spellLevel() >= least) levels.add(p.spellLevel());
        }
        for (int level : levels) {
            // The label shows the charges actually gained: 7 charges and a level 5 spell show 3.
            // The option adds the spell level as capacity and takes 10 seconds per level, with no
            // lapis, levels or reagent.
            options.add(new ForgeOption("recharge:" + level,
                    Component.m_237110_("pathcraft.forge.recharge", level, Math.min(level, STAFF_CHARGES - data.charges())),
                    level, 0, 0, 0, 0, 0, 10 * level, false));
        }
    }

    /** Options for forgeable equipment: enhancement steps up to +5, each fitting ability the item lacks, and
     * each compatible enchantment on the source book — at the book's level, and when that reaches the vanilla
     * maximum, one and two levels past it. The capacity charged for going past the maximum is the
     * {@link ArcaneCapacity#overcapCost} difference between the new and the current level. */
    static void itemOptions(ItemStack item, ItemStack source, List<ForgeOption> options) {
        if (!Forging.forgeable(item)) return;
        int used = Forging.used(item);
        int enhancement = Enhancement.of(item);
        if (Enhancement.fits(item)) {
            for (int bonus = enhancement + 1; bonus <= 5; bonus++) {
                // added is the step from the current bonus. At +2 with 4 used, +3 adds 1 (used 5)
                // and +5 adds 3 (used 7). At +5 or more the loop offers nothing.
                int after = used + (bonus - enhancement);
                options.add(option("enhance:" + bonus,
                        Component.m_237110_("pathcraft.forge.enhance", "+" + bonus),
                        after - used, after, false));
            }
        }
        List<ItemAbilityDef> abilities = new ArrayList<>(PathCraftData.itemAbilities().values());
        abilities.sort(Comparator.comparing(ItemAbilityDef::id));          // deterministic order
        List<String> present = ItemAbilities.ids(item);
        for (ItemAbilityDef def : abilities) {
            // Abilities the item already has are not offered again.
            if (ItemAbilities.fits(item, def) && !present.contains(def.id())) {
                options.add(option("ability:" + def.id(),
                        Component.m_237110_("pathcraft.forge.ability",
                                Component.m_237115_("pathcraft.ability." + def.id().replace(':', '.'))),
                        def.cost(), used + def.cost(), false));
            }
        }
        if (source.m_41720_() instanceof EnchantedBookItem) {
            Map<Enchantment, Integer> book = EnchantmentHelper.m_44831_(source);
            Map<Enchantment, Integer> have = EnchantmentHelper.m_44831_(item);
            List<Map.Entry<Enchantment, Integer>> entries = new ArrayList<>(book.entrySet());
            entries.sort(Comparator.comparing(e -> String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(e.getKey()))));
            for (Map.Entry<Enchantment, Integer> entry : entries) {
                Enchantment enchantment = entry.getKey();
                if (!enchantment.m_6081_(item)) continue;
                if (!compatible(enchantment, have)) continue;
                int bookLevel = entry.getValue();
                int vanillaMax = enchantment.m_6586_();
                List<Integer> targets = new ArrayList<>();
                targets.add(bookLevel);
                // A book at the maximum also yields max+1 and max+2, so a level 5 book with a
                // maximum of 5 gives targets 5, 6 and 7.
                if (bookLevel >= vanillaMax) {                            // past maximum: one and two levels out
                    for (int past = 1; past <= 2; past++) targets.add(vanillaMax + past);
                }
                for (int target : targets) {
                    if (have.getOrDefault(enchantment, 0) >= target) continue;   // the item keeps its higher level
                    // Only the part of a level past the vanilla maximum is charged. With a maximum
                    // of 5, an item at 6 and a target of 7 give before 1 and pastAfter 2, so added
                    // is overcapCost(2) minus overcapCost(1). When both the target and the current
                    // level are at or under the maximum, overcapCost(0) is compared with itself
                    // and nothing is added.
                    int before = Math.max(0, have.getOrDefault(enchantment, 0) - vanillaMax);
                    int pastAfter = Math.max(0, target - vanillaMax);
                    int added = ArcaneCapacity.overcapCost(pastAfter) - ArcaneCapacity.overcapCost(before);
                    options.add(option("enchant:" + ForgeRegistries.ENCHANTMENTS.getKey(enchantment) + ":" + target,
                            Component.m_237110_("pathcraft.forge.enchant", enchantment.m_44700_(target)),
                            added, used + added, true));
                }
            }
        }
    }

    /** Whether the enchantment is compatible with every other enchantment the item already has. */
    private static boolean compatible(Enchantment enchantment, Map<Enchantment, Integer> have) {
        for (Enchantment other : have.keySet()) {
            // An enchantment passes against itself, so upgrading one the item already has stays
            // possible.
            if (other != enchantment && !enchantment.m_44695_(other)) return false;
        }
        return true;
    }

    /** Build an equipment option from the capacity it adds and the capacity used after it. */
    static ForgeOption option(String id, Component label, int added, int usedAfter, boolean usesSource) {
        // Required caster level follows the total capacity used after the change, while lapis,
        // levels and seconds come from the added part alone.
        int requiredCl = ArcaneCapacity.requiredCasterLevel(usedAfter);
        return new ForgeOption(id, label, added, usedAfter, requiredCl,
                ArcaneCapacity.lapis(added), ArcaneCapacity.levels(added),
                ArcaneCapacity.reagentTier(requiredCl), ArcaneCapacity.seconds(added), usesSource);
    }

    /** Does the character hold {@code pathcraft:item_creation} of kind {@code arms_and_armor}? */
    public static boolean hasFeat(CompiledCharacter c) {
        return hasFeat(c, "arms_and_armor");
    }

    /** Does the character hold {@code pathcraft:item_creation} of the given kind? */
    public static boolean hasFeat(CompiledCharacter c, String kind) {
        // A feature without a kind reads as empty text and matches only an empty kind.
        return c.featuresOfType("pathcraft:item_creation")
                .anyMatch(f -> f.string("kind").orElse("").equals(kind));
    }

    /** Why this character cannot perform this choice on this item with the given lapis and reagent, or empty
     * when they can. */
    public static Optional<Refusal> refusal(Player player, ItemStack item, ForgeOption option,
                                            ItemStack lapis, ItemStack reagent) {
        CompiledCharacter c = CharacterService.compiled(player);
        if (option.kind() == ForgeOption.Kind.RECORD) {
            return keepsCodex(c) ? Optional.empty() : Optional.of(Refusal.NO_CODEX);
        }
        // Scrolls check the scribe feature, lapis and levels only, with no spellcraft or reagent
        // check.
        if (option.kind() == ForgeOption.Kind.SCRIBE) {
            if (c.featuresOfType("pathcraft:scribe_scroll").findAny().isEmpty()) {
                return Optional.of(Refusal.NO_SCRIBE);
            }
            return lapisAndLevels(player, option, lapis);
        }
        // Tools are gated by the wondrous feat and refused as NO_WONDROUS.
        if (option.kind() == ForgeOption.Kind.TOOL) {
            if (!hasFeat(c, "wondrous")) return Optional.of(Refusal.NO_WONDROUS);
            if (!ArcaneCapacity.spellcraftAllows(spellcraft(c), option.requiredCl())) {
                return Optional.of(Refusal.SPELLCRAFT);
            }
            Optional<Refusal> basics = lapisAndLevels(player, option, lapis);
            if (basics.isPresent()) return basics;
            return isReagent(reagent, option.tier()) ? Optional.empty() : Optional.of(Refusal.NO_REAGENT);
        }
        if (option.kind() == ForgeOption.Kind.WONDROUS) {
            WondrousItem.Kind kind = wondrousKind(option.id());
            // An id naming no known kind is refused as NO_WONDROUS. NO_RING is used only when the
            // kind's feat is "ring".
            if (kind == null || !hasFeat(c, kind.feat())) {
                return Optional.of(kind != null && kind.feat().equals("ring")
                        ? Refusal.NO_RING : Refusal.NO_WONDROUS);
            }
            if (!ArcaneCapacity.spellcraftAllows(spellcraft(c), option.requiredCl())) {
                return Optional.of(Refusal.SPELLCRAFT);
            }
            Optional<Refusal> basics = lapisAndLevels(player, option, lapis);
            if (basics.isPresent()) return basics;
            return isReagent(reagent, option.tier()) ? Optional.empty() : Optional.of(Refusal.NO_REAGENT);
        }
        if (option.kind() == ForgeOption.Kind.RECHARGE) {
            // Needs an unspent slot of this level; no spellcraft, lapis or reagent check.
            return CastService.hasUnspentSlotOfLevel(player, option.level())
                    ? Optional.empty() : Optional.of(Refusal.NO_SLOT);
        }
        // Staffs and wands check their feat, lapis, levels and reagent, but not spellcraft.
        if (option.kind() == ForgeOption.Kind.STAFF) {
            if (!hasFeat(c, "staff")) return Optional.of(Refusal.NO_STAFF);
            Optional<Refusal> basics = lapisAndLevels(player, option, lapis);
            if (basics.isPresent()) return basics;
            return isReagent(reagent, option.tier()) ? Optional.empty() : Optional.of(Refusal.NO_REAGENT);
        }
        if (option.kind() == ForgeOption.Kind.WAND) {
            if (!hasFeat(c, "wand")) return Optional.of(Refusal.NO_WAND);
            Optional<Refusal> basics = lapisAndLevels(player, option, lapis);
            if (basics.isPresent()) return basics;
            return isReagent(reagent, option.tier()) ? Optional.empty() : Optional.of(Refusal.NO_REAGENT);
        }
        // Everything else, including copy and enchant options, needs the arms_and_armor feat.
        // Checks run in the order feat, codex, capacity, spellcraft, lapis, reagent, levels, and
        // the first failure is the one reported.
        if (!hasFeat(c)) return Optional.of(Refusal.NO_FEAT);
        if (option.kind() == ForgeOption.Kind.COPY && !keepsCodex(c)) return Optional.of(Refusal.NO_CODEX);
        // Options marked offCapacity skip the capacity check.
        if (!option.offCapacity() && !ArcaneCapacity.fits(Forging.capacity(item), option.usedAfter())) {
            return Optional.of(Refusal.TOO_MUCH);
        }
        if (!ArcaneCapacity.spellcraftAllows(spellcraft(c), option.requiredCl())) {
            return Optional.of(Refusal.SPELLCRAFT);
        }
        // A zero-lapis option needs no stack. Otherwise the stack must be the lapis item and hold
        // at least that count.
        if (option.lapis() > 0
                && (!lapis.m_150930_(Items.f_42534_) || lapis.m_41613_() < option.lapis())) {
            return Optional.of(Refusal.NO_LAPIS);
        }
        // Tier 0 means no reagent is needed.
        if (option.tier() > 0 && !isReagent(reagent, option.tier())) return Optional.of(Refusal.NO_REAGENT);
        // NO_LEVELS is reported only when the ability flag is clear and f_36078_ is below the
        // option's levels.
        if (!player.m_150110_().f_35937_ && player.f_36078_ < option.levels()) return Optional.of(Refusal.NO_LEVELS);
        return Optional.empty();
    }

    /** The kind behind a wondrous option id — {@code wondrous:<kind>:<bonus>}. */
    private static WondrousItem.Kind wondrousKind(String id) {
        String[] parts = id.split(":");
        for (WondrousItem.Kind kind : WondrousItem.Kind.values()) {
            // Ids with fewer than three parts, or whose kind part matches no kind, give null.
            if (parts.length >= 3 && kind.id().equals(parts[1])) return kind;
        }
        return null;
    }

    /**
     * These are the lapis and level checks shared by scrolls, tools, wondrous items, staffs and
     * wands, in the same order as for equipment.
     */
    private static Optional<Refusal> lapisAndLevels(Player player, ForgeOption option, ItemStack lapis) {
        if (option.lapis() > 0
                && (!lapis.m_150930_(Items.f_42534_) || lapis.m_41613_() < option.lapis())) {
            return Optional.of(Refusal.NO_LAPIS);
        }
        if (!player.m_150110_().f_35937_ && player.f_36078_ < option.levels()) return Optional.of(Refusal.NO_LEVELS);
        return Optional.empty();
    }

    /** Apply a choice id to the item: a copied book, a scroll, a tool, a wondrous item, a staff, a recharge or a
     * wand, or else a change made to the item in place. Empty when the id cannot be applied. */
    public static Optional<ItemStack> apply(ItemStack item, String id) {
        if (id.startsWith("copy:")) {
            // id: copy:<namespace:path>:<level>
            int cut = id.lastIndexOf(':');
            ResourceLocation key = ResourceLocation.m_135820_(id.substring("copy:".length(), cut));
            Enchantment enchantment = key == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(key);
            try {
                // Only the copy base item yields a book. A key that resolves to no enchantment, or
                // a level that is not a number, gives empty.
                return enchantment == null || !item.m_150930_(Items.f_42517_) ? Optional.empty()
                        : Optional.of(EnchantedBookItem.m_41161_(
                        new EnchantmentInstance(enchantment, Integer.parseInt(id.substring(cut + 1)))));
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        }
        if (id.startsWith("scribe:")) {
            int cut = id.lastIndexOf(':');
            String spell = id.substring("scribe:".length(), cut);
            try {
                return item.m_150930_(Items.f_42516_) && SpellService.spell(spell) != null
                        ? Optional.of(ScrollItem.of(spell, Integer.parseInt(id.substring(cut + 1))))
                        : Optional.empty();
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        }
        if (id.startsWith("tool:")) {
            String name = id.substring("tool:".length());
            if (name.equals("necklace_of_fireballs")) {
                return item.m_150930_(Items.f_42613_) ? Optional.of(SpellWandItem.necklaceOfFireballs())
                        : Optional.empty();
            }
            for (WondrousTool.Kind kind : WondrousTool.Kind.values()) {
                if (kind.id().equals(name)) {
                    return Optional.of(new ItemStack(PathCraftItems.WONDROUS_TOOLS.get(kind.id()).get()));
                }
            }
            return Optional.empty();
        }
        if (id.startsWith("wondrous:")) {
            // id: wondrous:<kind id>:<bonus>
            String[] parts = id.split(":");
            WondrousItem.Kind kind = wondrousKind(id);
            try {
                return kind == null ? Optional.empty()
                        : Optional.of(WondrousItem.of(kind, Integer.parseInt(parts[2])));
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        }
        if (id.startsWith("staff:")) {
            int cut = id.lastIndexOf(':');
            String spell = id.substring("staff:".length(), cut);
            try {
                // An existing staff is changed in place and the same stack returned. A failed add
                // gives empty.
                if (item.m_41720_() instanceof SpellStaffItem) {
                    // Add a spell to the staff in hand.
                    return SpellStaffItem.add(item, spell, Integer.parseInt(id.substring(cut + 1)))
                            ? Optional.of(item) : Optional.empty();
                }
                return item.m_150930_(Items.f_42585_) && SpellService.spell(spell) != null
                        ? Optional.of(SpellStaffItem.of(spell, Integer.parseInt(id.substring(cut + 1))))
                        : Optional.empty();
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        }
        if (id.startsWith("recharge:")) {
            // id: recharge:<spell level> — adds that many charges, capped at ten.
            try {
                int level = Integer.parseInt(id.substring("recharge:".length()));
                SpellItemData data = SpellItemData.of(item).orElse(null);
                if (data == null) return Optional.empty();
                // The stack is changed in place, keeping spell and caster level and capping
                // charges at ten, so 8 charges and a level 5 spell give 10.
                SpellItemData.write(item, data.spell(), data.casterLevel(),
                        Math.min(STAFF_CHARGES, data.charges() + level));
                return Optional.of(item);
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        }
        if (id.startsWith("wand:")) {
            // id: wand:<spell id>:<caster level>
            int cut = id.lastIndexOf(':');
            String spell = id.substring("wand:".length(), cut);
            try {
                return item.m_150930_(Items.f_42398_) && SpellService.spell(spell) != null
                        ? Optional.of(SpellWandItem.of(spell, Integer.parseInt(id.substring(cut + 1))))
                        : Optional.empty();
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        }
        return changeInPlace(item, id) ? Optional.of(item) : Optional.empty();
    }

    /** Apply an enhancement step, an ability or an enchantment to the item itself; false when the id names none
     * of these or cannot be applied. */
    private static boolean changeInPlace(ItemStack item, String id) {
        if (id.startsWith("enhance:")) {
            try {
                // This sets the bonus named in the id rather than adding one step.
                Enhancement.set(item, Integer.parseInt(id.substring("enhance:".length())));
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (id.startsWith("ability:")) {
            return ItemAbilities.add(item, id.substring("ability:".length()));
        }
        if (id.startsWith("enchant:")) {
            // id: enchant:<namespace:path>:<level> — the key itself holds a colon, so cut at the last.
            int cut = id.lastIndexOf(':');
            ResourceLocation key = ResourceLocation.m_135820_(id.substring("enchant:".length(), cut));
            Enchantment enchantment = key == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(key);
            if (enchantment == null) return false;
            try {
                // The copy keeps the existing order. put replaces the level of an enchantment
                // already present, and the whole map is written back.
                Map<Enchantment, Integer> enchantments = new LinkedHashMap<>(EnchantmentHelper.m_44831_(item));
                enchantments.put(enchantment, Integer.parseInt(id.substring(cut + 1)));
                EnchantmentHelper.m_44865_(enchantments, item);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    private ForgeLogic() {}
}
