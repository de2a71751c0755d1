/*
 * Charged item whose spell id, caster level and remaining charges all live in SpellItemData on the
 * stack rather than on the item. The factories stamp a fresh stack with that data, and use either
 * reports that the item is spent or hands off to CastService.beginItem, which receives the hand so
 * it can find the stack again. The display name, the tooltip and the charge bar read the same
 * stamped data, and `maxCharges` sets the scale for the tooltip and the bar.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.SpellItemData;

import java.util.List;

import net.minecraft.ChatFormatting;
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
 * Wand of X: single-spell charged item.
 * The spell, caster level and charges are encoded on the ItemStack.
 */
public final class SpellWandItem extends Item implements ChargedItem {
    /**
     * Full-charge mark used by the tooltip and the bar; it does not limit what SpellItemData.write
     * may store.
     */
    private final int maxCharges;

    public SpellWandItem() {
        this(50);
    }

    public SpellWandItem(int maxCharges) {
        super(new Item.Properties().m_41487_(1));
        this.maxCharges = maxCharges;
    }

    /** A wand stamped with [spell, cl, 50 charges]. */
    public static ItemStack of(String spellId, int casterLevel) {
        ItemStack stack = new ItemStack(PathCraftItems.SPELL_WAND.get());
        // Stamps 50 charges whatever the item's own `maxCharges` is.
        SpellItemData.write(stack, spellId, casterLevel, 50);
        return stack;
    }

    /** Necklace of Fireballs: 6 charges of fireball at caster level 5. */
    public static ItemStack necklaceOfFireballs() {
        ItemStack stack = new ItemStack(PathCraftItems.NECKLACE_OF_FIREBALLS.get());
        // Stamped with 6 charges; the tooltip and bar use whatever `maxCharges` the registered
        // necklace item was built with.
        SpellItemData.write(stack, "pathcraft:fireball", 5, 6);
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The work runs only when the level flag is false and the player is a ServerPlayer;
        // otherwise the stack is just returned.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // An empty Optional here covers two cases: a stack with no spell data and a stack at
            // zero charges. Both get the spent message instead of a cast.
            if (SpellItemData.of(stack).filter(d -> d.charges() > 0).isEmpty()) {
                sp.m_5661_(Component.m_237115_("pathcraft.item.spent"), true);
            } else {
                CastService.beginItem(sp, hand);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The translation key is this item's description id plus ".of", so the wand and the
        // necklace each get their own name pattern. A stack without spell data falls back to the
        // item's plain name.
        return SpellItemData.of(stack).<Component>map(d -> Component.m_237110_(
                m_5524_() + ".of", SpellItemData.name(d.spell())))
                .orElseGet(() -> super.m_7626_(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        SpellItemData.of(stack).ifPresent(d -> {
            tooltip.add(Component.m_237110_("pathcraft.item.charges", d.charges(), maxCharges).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_("pathcraft.item.caster_level", d.casterLevel()).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("pathcraft.spell." + d.spell().replace(':', '.') + ".desc")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        });
    }

    @Override public boolean m_142522_(ItemStack stack) {
        // The bar shows only for stamped stacks below `maxCharges`, so both full and unstamped
        // stacks hide it.
        return SpellItemData.of(stack).filter(d -> d.charges() < maxCharges).isPresent();
    }

    @Override public int m_142158_(ItemStack stack) {
        // Float division, then rounding: 25 of 50 charges gives 13 × 25 / 50 = 6.5, which rounds
        // to 7. A stack without data counts as 0 charges.
        return Math.round(13f * SpellItemData.of(stack).map(SpellItemData::charges).orElse(0) / maxCharges);
    }

    @Override public int m_142159_(ItemStack stack) { return 0x8F5BE0; }
}
