package co.elberio.PathCraft.item;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Hide armor. When a piece is made in a smithing table with the hidework template, the
 * template is given back on the next tick: into the empty template slot if the same menu
 * is still open, otherwise into the player's inventory, or dropped.
 */
public final class HideArmorItem extends ArmorItem {

    public HideArmorItem(HideMaterial material, Type type) {
        super(material, type, new Item.Properties());
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        super.m_7836_(stack, level, player);
        // Returns at once unless this is a ServerPlayer with a SmithingMenu open.
        if (level.f_46443_ || !(player instanceof ServerPlayer server)
                || !(server.f_36096_ instanceof SmithingMenu menu)) {
            return;
        }
        if (!menu.m_38853_(0).m_7993_().m_150930_(PathCraftItems.HIDEWORK_TEMPLATE.get())) {
            return;   // not made with the hidework template
        }

        // A single template is captured now, because slot 0 may be empty by the time the task
        // runs.
        ItemStack template = menu.m_38853_(0).m_7993_().m_41777_();
        template.m_41764_(1);
        MinecraftServer minecraft = server.m_20194_();
        // Next tick, once the smithing result has been taken and the template used up.
        minecraft.m_6937_(new TickTask(minecraft.m_129921_() + 1, () -> {
            // The slot is refilled only when it is empty in the same menu, so a template the
            // player has already put back is never overwritten.
            if (server.f_36096_ == menu && menu.m_38853_(0).m_7993_().m_41619_()) {
                menu.m_38853_(0).m_5852_(template);
                menu.m_38946_();
            } else if (!server.m_150109_().m_36054_(template)) {
                server.m_36176_(template, false);
            }
        }));
    }
}
