package co.elberio.PathCraft.item;

import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.SpellItemData;
import co.elberio.PathCraft.spell.SpellService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Spell staves: one item, a list of spells (up to {@value #MAX_SPELLS}), and one shared pool of charges.
 *
 * The staff list is stored in the item tag under {@link #LIST}:
 *   { "pathcraft_staff": [ {spell, cl}, {spell, cl} ] }
 *
 * The CURRENT spell still lives in {@link SpellItemData}, so everything that reads SpellItemData
 * (charges, tooltip, casting itself) works unchanged, and an item without a list is treated as a
 * one-spell staff. Switching just writes a different entry into SpellItemData.
 */
public final class SpellStaffItem extends Item implements ChargedItem {

    /**
     * add() refuses a new spell once the list has this many entries. A list already stored in the
     * tag is read back without this limit.
     */
    public static final int MAX_SPELLS = 3;

    public static final String LIST = "pathcraft_staff";

    public SpellStaffItem() { super(new Item.Properties().m_41487_(1)); }

    /** A listed spell and the caster level it was bound at. */
    public record Entry(String spell, int casterLevel) {}

    /** The spells bound to this staff. An item never set up as a staff returns its current spell. */
    public static List<Entry> spells(ItemStack stack) {
        List<Entry> out = new ArrayList<>();
        // 9 = list tag, 10 = compound tag
        if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128425_(LIST, 9)) {
            for (Tag t : stack.m_41783_().m_128437_(LIST, 10)) {
                CompoundTag c = (CompoundTag) t;
                out.add(new Entry(c.m_128461_("spell"), Math.max(1, c.m_128451_("cl"))));
            }
        }
        // With no list, or an empty one, the current SpellItemData becomes the only entry. A stack
        // with neither yields an empty list.
        if (out.isEmpty()) SpellItemData.of(stack).ifPresent(d -> out.add(new Entry(d.spell(), d.casterLevel())));
        return out;
    }

    /** Index of the currently selected spell within {@link #spells}. */
    public static int selected(ItemStack stack) {
        // An unmatched current spell, or no SpellItemData at all, falls back to index 0. With
        // duplicate ids the first match wins, but add() never creates duplicates.
        String current = SpellItemData.of(stack).map(SpellItemData::spell).orElse("");
        List<Entry> list = spells(stack);
        for (int i = 0; i < list.size(); i++) if (list.get(i).spell().equals(current)) return i;
        return 0;
    }

    /** Writes the list and selects one entry. Stamps SpellItemData so everything else reads it. */
    private static void set(ItemStack stack, List<Entry> list, int index, int charges) {
        ListTag tag = new ListTag();
        for (Entry e : list) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("spell", e.spell());
            c.m_128405_("cl", e.casterLevel());
            tag.add(c);
        }
        stack.m_41784_().m_128365_(LIST, tag);
        Entry picked = list.get(index);
        SpellItemData.write(stack, picked.spell(), picked.casterLevel(), charges);
    }

    /** A single-spell staff with full charges. */
    public static ItemStack of(String spellId, int casterLevel) {
        ItemStack stack = new ItemStack(PathCraftItems.SPELL_STAFF.get());
        set(stack, List.of(new Entry(spellId, casterLevel)), 0, 10);
        return stack;
    }

    /** Appends a spell. False if the staff is full or already knows it. */
    public static boolean add(ItemStack stack, String spellId, int casterLevel) {
        List<Entry> list = spells(stack);
        // An empty list means the stack has no spell at all, so there is nothing to append to.
        if (list.isEmpty() || list.size() >= MAX_SPELLS) return false;
        if (list.stream().anyMatch(e -> e.spell().equals(spellId))) return false;
        // Carry the charges over.
        int charges = SpellItemData.of(stack).map(SpellItemData::charges).orElse(0);
        // Read before writing. The new spell goes at the end, so the old index still points at the
        // current spell and the selection does not move.
        int selected = selected(stack);
        List<Entry> next = new ArrayList<>(list);
        // A caster level below 1 is stored as 1, matching what spells() would read back.
        next.add(new Entry(spellId, Math.max(1, casterLevel)));
        set(stack, next, selected, charges);
        return true;
    }

    /** Moves the selection to the next spell and returns its index. */
    public static int cycle(ItemStack stack) {
        List<Entry> list = spells(stack);
        // With zero or one spell nothing is written, and 0 is returned.
        if (list.size() < 2) return 0;
        // Wraps around. With 3 spells and index 2 selected, (2 + 1) % 3 = 0.
        int next = (selected(stack) + 1) % list.size();
        set(stack, list, next, SpellItemData.of(stack).map(SpellItemData::charges).orElse(0));
        return next;
    }

    /** Charges a cast costs: the lowest level the spell has on any class list, at least 1. */
    public static int cost(SpellDef spell) {
        // For example, levels {3, 2} cost 2. A level-0 spell or an empty level map costs 1.
        return Math.max(1, spell.levels().values().stream().mapToInt(Integer::intValue).min().orElse(1));
    }

    @Override
    public int chargeCost(SpellDef spell) { return cost(spell); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // SHIFT right-click cycles when there is more than one spell; otherwise right-click casts.
            if (player.m_36341_() && spells(stack).size() > 1) {
                cycle(stack);
                announce(sp, stack);
            } else if (SpellItemData.of(stack).filter(d -> d.charges() > 0).isEmpty()) {
                sp.m_5661_(Component.m_237115_("pathcraft.item.spent"), true);
            } else {
                CastService.beginItem(sp, hand);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    private static void announce(ServerPlayer sp, ItemStack stack) {
        SpellItemData.of(stack).ifPresent(d -> {
            var def = SpellService.spell(d.spell());
            // A spell id unknown to SpellService is shown as costing 1.
            sp.m_5661_(Component.m_237110_("pathcraft.item.staff.set",
                    SpellItemData.name(d.spell()), def == null ? 1 : cost(def), d.charges()), true);
        });
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return SpellItemData.of(stack).<Component>map(d -> Component.m_237110_(
                "item.pathcraft.spell_staff.of", SpellItemData.name(d.spell())))
                .orElseGet(() -> super.m_7626_(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        SpellItemData.of(stack).ifPresent(d -> {
            // The displayed maximum is fixed at 10, the same as the value of() writes.
            tooltip.add(Component.m_237110_("pathcraft.item.charges", d.charges(), 10)
                    .m_130940_(ChatFormatting.GRAY));
            List<Entry> list = spells(stack);
            for (Entry e : list) {
                var def = SpellService.spell(e.spell());
                // Entries are marked active by matching the spell id, the same way selected()
                // does.
                boolean active = e.spell().equals(d.spell());
                tooltip.add(Component.m_237110_("pathcraft.item.staff.entry",
                        active ? "> " : "  ", SpellItemData.name(e.spell()),
                        def == null ? 1 : cost(def), e.casterLevel())
                        .m_130940_(active ? ChatFormatting.WHITE : ChatFormatting.GRAY));
            }
            // The hint appears under the same condition that lets shift right-click cycle.
            if (list.size() > 1) tooltip.add(
                    Component.m_237115_("pathcraft.item.staff.hint").m_130940_(ChatFormatting.DARK_GRAY));
            // Colons become dots in the key. For example, "pathcraft:fireball" reads
            // "pathcraft.spell.pathcraft.fireball.desc".
            tooltip.add(Component.m_237115_("pathcraft.spell." + d.spell().replace(':', '.') + ".desc")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        });
    }

    @Override public boolean m_142522_(ItemStack stack) {
        // The bar is hidden at 10 charges or more, and when there is no SpellItemData.
        return SpellItemData.of(stack).filter(d -> d.charges() < 10).isPresent();
    }

    @Override public int m_142158_(ItemStack stack) {
        // Scales charges to 0..13. For example, 7 charges gives round(9.1) = 9, and 10 gives 13.
        return Math.round(13f * SpellItemData.of(stack).map(SpellItemData::charges).orElse(0)
                / 10f);
    }

    /**
     * The same bar colour as SpellWandItem.
     */
    @Override public int m_142159_(ItemStack stack) { return 0x8F5BE0; }
}
