/*
 * Adds PathCraft's lines to item tooltips on the client through a Forge event subscriber.
 * onTooltip checks the stack in a fixed order for weapon kind, smithing hint, appraisal,
 * abilities, shield, lightweight, cooking, brewing, enhancement and masterwork, adding a line for
 * each that applies. Most lines are inserted at index min(1, size), just below the item name, so a
 * later insert lands above an earlier one and the final order is partly the reverse of the code.
 * Detail lines use min(2, size) to sit directly under the line just put at index 1. The appraisal
 * lines and the smithing hint are appended at the end instead.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.alchemy.BrewerMarks;
import co.elberio.PathCraft.combat.ShieldAc;
import co.elberio.PathCraft.cooking.ChefFood;
import co.elberio.PathCraft.item.Appraisal;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.item.Lightweight;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.item.WeaponKind;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** PathCraft's item tooltip lines. */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class ItemTooltips {

    /**
     * For example, masterwork armor with enhancement 1 ends up as name, masterwork, masterwork
     * armor detail, enhancement, enhancement armor detail, because each later index-1 insert
     * pushes the earlier lines down.
     */
    @SubscribeEvent
    public static void onTooltip(final ItemTooltipEvent event) {
        // The weapon kind, just under the item name
        final Component kind = WeaponKind.line(event.getItemStack());
        if (kind != null) {
            // The min guards against an empty tooltip, where index 1 would throw; in that case the
            // line goes in at 0.
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    kind.m_6881_().m_130940_(ChatFormatting.GRAY));
            // The attack bonus needs a holder, so without an entity, or when WeaponKind.toHit
            // returns null, no bonus line is added.
            final var toHit = event.getEntity() == null ? null
                    : WeaponKind.toHit(event.getEntity(), event.getItemStack());
            if (toHit != null) {
                // The holder's attack bonus with it, under the weapon kind.
                event.getToolTip().add(Math.min(2, event.getToolTip().size()), toHit);
            }
        }
        // A smithing hint on this vanilla item.
        if (event.getItemStack().m_150930_(Items.f_42775_)) {
            // Appended at the end rather than inserted under the name.
            event.getToolTip().add(Component
                    .m_237115_("pathcraft.smithing.tooltip").m_130940_(ChatFormatting.GRAY));
        }
        // What Appraise would tell, when the character has it.
        if (event.getEntity() != null
                && Appraisal.appraises(event.getEntity())) {
            // Appended at the end, with each appraisal line restyled in dark aqua, and only when
            // the entity passes Appraisal.appraises.
            event.getToolTip().addAll(
                    Appraisal.lines(event.getItemStack()).stream()
                            .map(c -> c.m_6881_().m_130940_(ChatFormatting.DARK_AQUA)).toList());
        }
        // The item's abilities, listed under the name in order.
        int at = Math.min(1, event.getToolTip().size());
        // Incrementing at keeps the abilities in the order the ids are returned. Every later
        // index-1 insert pushes the whole block down, so the quality lines end up above them.
        for (final String id : ItemAbilities.ids(event.getItemStack())) {
            event.getToolTip().add(at++, Component
                    .m_237115_("pathcraft.ability." + id.replace(':', '.'))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        // The shield's armor class bonus.
        if (Masterwork.isShield(event.getItemStack())) {
            // The shield line is a translatable text that takes the value from ShieldAc.of as its
            // argument.
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    Component
                            .m_237110_("pathcraft.quality.shield",
                                    ShieldAc.of(event.getItemStack()))
                            .m_130940_(ChatFormatting.GRAY));
        }
        // Lightweight quality.
        if (Lightweight.is(event.getItemStack())) {
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    Component.m_237115_("pathcraft.quality.lightweight")
                            .m_130940_(ChatFormatting.GOLD));
        }
        // Cooking qualities and the chef's mark.
        final int chef = ChefFood.percent(event.getItemStack());
        // The gourmet key replaces the hearty one, and it is only checked when the food is hearty.
        if (ChefFood.hearty(event.getItemStack())) {
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    Component.m_237115_(
                            ChefFood.gourmet(event.getItemStack())
                                    ? "pathcraft.quality.gourmet" : "pathcraft.quality.hearty")
                            .m_130940_(ChatFormatting.GOLD));
        }
        // The chef's mark is shown only for a positive percent, which fills the translation
        // argument.
        if (chef > 0) {
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    Component.m_237110_("pathcraft.quality.chefs_mark", chef)
                            .m_130940_(ChatFormatting.GOLD));
        }
        final int mark = BrewerMarks.percent(event.getItemStack());
        // Likewise, the brewer's mark appears only when its percent is above zero.
        if (mark > 0) {
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    Component.m_237110_("pathcraft.quality.brewers_mark", mark)
                            .m_130940_(ChatFormatting.GOLD));
        }
        // The enhancement bonus, with what it does for weapons and armor.
        final int enhancement = Enhancement.of(event.getItemStack());
        // An item that is both a weapon and armor gets both detail lines, each inserted at index
        // 2, so the armor line ends up above the weapon line.
        if (enhancement > 0) {
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    Component.m_237110_("pathcraft.quality.enhancement", enhancement)
                            .m_130940_(ChatFormatting.AQUA));
            if (Masterwork.isWeapon(event.getItemStack())) {
                event.getToolTip().add(Math.min(2, event.getToolTip().size()),
                        Component.m_237110_("pathcraft.quality.enhancement.weapon", enhancement)
                                .m_130940_(ChatFormatting.GRAY));
            }
            if (Masterwork.isArmor(event.getItemStack())) {
                event.getToolTip().add(Math.min(2, event.getToolTip().size()),
                        Component.m_237110_("pathcraft.quality.enhancement.armor", enhancement)
                                .m_130940_(ChatFormatting.GRAY));
            }
        }
        // Masterwork quality, with what it does for weapons, armor and tools.
        if (Masterwork.is(event.getItemStack())) {
            // Because this runs last, the masterwork line ends up directly under the name, above
            // any enhancement lines.
            event.getToolTip().add(Math.min(1, event.getToolTip().size()),
                    Component.m_237115_("pathcraft.quality.masterwork")
                            .m_130940_(ChatFormatting.GOLD));
            if (Masterwork.isWeapon(event.getItemStack())) {
                event.getToolTip().add(Math.min(2, event.getToolTip().size()),
                        Component.m_237115_("pathcraft.quality.masterwork.weapon")
                                .m_130940_(ChatFormatting.GRAY));
            }
            if (Masterwork.isArmor(event.getItemStack())) {
                event.getToolTip().add(Math.min(2, event.getToolTip().size()),
                        Component.m_237115_("pathcraft.quality.masterwork.armor")
                                .m_130940_(ChatFormatting.GRAY));
            }
            // The tool detail is inserted last at index 2, so it sits above the armor and weapon
            // details.
            if (Masterwork.isTool(event.getItemStack())) {
                event.getToolTip().add(Math.min(2, event.getToolTip().size()),
                        Component.m_237115_("pathcraft.quality.masterwork.tool")
                                .m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Only the static event handler is used, so no instance is made.
     */
    private ItemTooltips() {
    }
}
