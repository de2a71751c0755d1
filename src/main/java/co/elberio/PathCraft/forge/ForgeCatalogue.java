package co.elberio.PathCraft.forge;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.Forging;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.item.WondrousItem;
import co.elberio.PathCraft.item.WondrousTool;
import co.elberio.PathCraft.model.ItemAbilityDef;
import co.elberio.PathCraft.model.SpellDef;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The whole catalogue of forgeable options, each paired with bases it applies to.
 * Built from live game data, so new spells, abilities or forgeable items show up here.
 */
public final class ForgeCatalogue {

    /** How many example bases {@link #examples()} collects at most. */
    public static final int MOST_EXAMPLES = 36;

    public enum Kind { ENHANCEMENT, ABILITY, SCROLL, WAND, STAFF, WONDROUS, TOOL }

    /** One forgeable option with the bases it applies to and the results of forging them.
     *  {@code feat} is the feat a character needs to forge it. */
    public record Work(Kind kind, ForgeOption option, List<ItemStack> inputs,
                       List<ItemStack> outputs, String feat) {}

    /** The first {@link #MOST_EXAMPLES} forgeable bases, marked masterwork, vanilla first. */
    public static List<ItemStack> examples() {
        List<ItemStack> found = new ArrayList<>();
        List<ResourceLocation> keys = new ArrayList<>(ForgeRegistries.ITEMS.getKeys());
        // Boolean keys sort false before true, so keys whose m_135827_() equals "minecraft" come
        // first. Ties break on the full string, which keeps the order the same from run to run.
        keys.sort(Comparator.comparing((ResourceLocation k) -> !k.m_135827_().equals("minecraft"))
                .thenComparing((Function<ResourceLocation, String>) ResourceLocation::toString));
        for (ResourceLocation key : keys) {
            Item item = ForgeRegistries.ITEMS.getValue(key);
            ItemStack stack = new ItemStack(item);
            if (item == Items.f_41852_ || !Masterwork.fits(stack)) continue;
            // Marking comes before the forgeable test, so that test judges the stack as it will be
            // offered. Bases Masterwork does not fit never reach it.
            Masterwork.mark(stack);
            if (!Forging.forgeable(stack)) continue;
            found.add(stack);
            // Stops at MOST_EXAMPLES. With fewer qualifying items the list is shorter, and it may
            // be empty.
            if (found.size() >= MOST_EXAMPLES) break;
        }
        return found;
    }

    private static Work make(Kind kind, ForgeOption option, List<ItemStack> inputs, String feat) {
        List<ItemStack> kept = new ArrayList<>();
        List<ItemStack> made = new ArrayList<>();
        for (ItemStack input : inputs) {
            // Only inputs that forge to a result are kept, so kept and made stay index-aligned.
            // Inputs that fail are dropped without notice.
            ForgeLogic.apply(input.m_41777_(), option.id()).ifPresent(result -> {
                kept.add(input); made.add(result);
            });
        }
        return new Work(kind, option, kept, made, feat);
    }

    private static List<ItemStack> of(Item item) { return List.of(new ItemStack(item)); }

    /** The lowest level a spell is available at for any class. */
    private static int level(SpellDef spell) {
        // A spell with no class levels counts as level 0.
        return spell.levels().values().stream().mapToInt(Integer::intValue).min().orElse(0);
    }

    /** The lowest caster level able to cast a spell of the given level. */
    private static int casterLevel(int level) { return Math.max(1, 2 * level - 1); }

    /**
     * Every forgeable option, each with its starting bases and the expected
     * results. Wondrous items and tools each forge onto their own base item.
     */
    public static List<Work> works() {
        List<Work> works = new ArrayList<>();
        // Built once and shared by every work below.
        List<ItemStack> examples = examples();

        // +n enhancement on every example it fits.
        for (int bonus = 1; bonus <= 5; bonus++) {
            List<ItemStack> fit = examples.stream().filter(Enhancement::fits).toList();
            // One work per bonus from 1 to 5, all gated by the arms_and_armor feat.
            works.add(make(Kind.ENHANCEMENT,
                    ForgeLogic.option("enhance:" + bonus, Component.m_237110_(
                            "pathcraft.forge.enhance", new Object[]{"+" + bonus}), bonus, bonus, false),
                    fit, "arms_and_armor"));
        }

        // Each item ability, on the examples it fits.
        List<ItemAbilityDef> abilities = new ArrayList<>(PathCraftData.itemAbilities().values());
        // Sorted by id so the catalogue order does not depend on map iteration order.
        abilities.sort(Comparator.comparing(ItemAbilityDef::id));
        for (ItemAbilityDef def : abilities) {
            List<ItemStack> fit = examples.stream().filter(s -> ItemAbilities.fits(s, def)).toList();
            // Abilities that fit no example are skipped. Others can still end up empty if forging
            // fails, and are removed at the end.
            if (fit.isEmpty()) continue;
            // Colons in the id become dots in the translation key, so "a:b" becomes
            // "pathcraft.ability.a.b".
            works.add(make(Kind.ABILITY, ForgeLogic.option("ability:" + def.id(), Component.m_237110_(
                    "pathcraft.forge.ability", new Object[]{Component.m_237115_(
                            "pathcraft.ability." + def.id().replace(':', '.'))}),
                    def.cost(), def.cost(), false), fit, "arms_and_armor"));
        }

        // Scribe a scroll for every spell, and carve a wand or staff where the
        // spell's level allows it.
        List<SpellDef> spells = new ArrayList<>(PathCraftData.characters().spells());
        spells.sort(Comparator.comparing(SpellDef::id));
        for (SpellDef spell : spells) {
            int level = level(spell);
            // Caster level is 2 × level − 1, floored at 1. Level 0 gives 1, level 3 gives 5 and
            // level 9 gives 17.
            int cl = casterLevel(level);
            works.add(make(Kind.SCROLL, ForgeLogic.scribeOption(spell.id(), level, cl),
                    of(Items.f_42516_), "scribe_scroll"));

            // Wands take spells up to level 4 and staffs up to level 6. Every spell gets a scroll.
            if (level <= 4)
                works.add(make(Kind.WAND, ForgeLogic.wandOption(spell.id(), level, cl),
                        of(Items.f_42398_), "wand"));
            if (level <= 6)
                works.add(make(Kind.STAFF, ForgeLogic.staffOption(spell.id(), level, cl, false),
                        of(Items.f_42585_), "staff"));
        }

        // Every wondrous item forges onto its own underlying item, gated by its feat.
        for (WondrousItem.Kind kind : WondrousItem.Kind.values()) {
            Item base = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(kind.base()));
            // Kinds whose base is not registered are skipped.
            if (base == null || base == Items.f_41852_) continue;
            List<ForgeOption> options = new ArrayList<>();
            // Fills the list it is given instead of returning one.
            ForgeLogic.wondrousOptions(List.of(kind), options);
            options.forEach(o -> works.add(make(Kind.WONDROUS, o, of(base), kind.feat())));
        }

        // Wondrous tool options on each distinct tool base, plus one extra base.
        List<Item> toolBases = new ArrayList<>();
        for (WondrousTool.Kind kind : WondrousTool.Kind.values()) {
            Item base = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(kind.base()));
            // The contains check keeps a base shared by several tool kinds from being listed more
            // than once.
            if (base != null && base != Items.f_41852_ && !toolBases.contains(base)) toolBases.add(base);
        }
        // Appended after the loop, without the contains check applied above.
        toolBases.add(Items.f_42613_);
        for (Item base : toolBases) {
            List<ForgeOption> options = new ArrayList<>();
            ForgeLogic.toolOptions(new ItemStack(base), options);
            options.forEach(o -> works.add(make(Kind.TOOL, o, of(base), "wondrous")));
        }

        // Drop work whose option forged nothing on any base.
        works.removeIf(w -> w.inputs().isEmpty());
        return works;
    }

    /** The feat that gates a piece of forging work. */
    public static String featId(String feat) {
        // Any feat not listed maps to craft_wondrous_item, including the "wondrous" feat used for
        // tools.
        String id = switch (feat) {
            case "arms_and_armor" -> "craft_magic_arms_and_armor";
            case "scribe_scroll" -> "scribe_scroll";
            case "wand" -> "craft_wand";
            case "staff" -> "craft_staff";
            case "ring" -> "forge_ring";
            default -> "craft_wondrous_item";
        };
        // Always namespaced, so "wand" becomes "pathcraft:craft_wand".
        return "pathcraft:" + id;
    }

    private ForgeCatalogue() {}
}
