/*
 * Client-side panel drawn next to the merchant trade screen. update stores the latest preview
 * packet, and clear or closing any merchant screen drops it. onRender draws only when the open
 * merchant screen's container id matches the packet's. draw stacks a title and a level line, then,
 * if the merchant can still level up, a heading with one row per ware, or a placeholder row when
 * no wares are listed.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.network.SyncTradePreviewPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The trade-preview panel: drawn beside the merchant screen whose container the last preview
 * packet named, showing the merchant's level and, while it can still level up, the next wares.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class TradePreviewPanel {

    private static final int WIDTH = 126;
    private static final int PAD = 6;
    private static final int ROW = 18;
    private static final int BORDER = 0xFF5A8A4A;
    private static final int BACKGROUND = 0xE0161616;

    /**
     * Static state shared by update, clear, onClosing and onRender; null means nothing is drawn.
     */
    private static SyncTradePreviewPacket current;

    public static void clear() {
        current = null;
    }

    public static void update(SyncTradePreviewPacket packet) {
        current = packet;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (current == null || !(event.getScreen() instanceof MerchantScreen screen)) {
            return;
        }
        // A packet for another container, such as one left from an earlier merchant, is not drawn
        // over this screen.
        if (current.containerId() != screen.m_6262_().f_38840_) {
            return;
        }
        draw(screen, Minecraft.m_91087_().f_91062_, event.getGuiGraphics());
    }

    /** A preview belongs to one merchant screen; closing any merchant screen drops it. */
    @SubscribeEvent
    public static void onClosing(ScreenEvent.Closing event) {
        if (event.getScreen() instanceof MerchantScreen) {
            current = null;
        }
    }

    private static void draw(MerchantScreen screen, Font font, GuiGraphics graphics) {
        SyncTradePreviewPacket packet = current;
        // A negative xpToNext marks a merchant that cannot level further: the master line is shown
        // and drawing stops after the second text line.
        boolean more = packet.xpToNext() >= 0;
        // At least one row is reserved when more levels remain, so the placeholder line has room
        // when the ware list is empty.
        int wareRows = more ? Math.max(1, packet.wares().size()) : 0;
        // Three text rows plus ware rows; with a 9 px font and three wares: 12 + 3 * 12 + 3 * 18 =
        // 102 px.
        int height = PAD * 2 + 3 * (font.f_92710_ + 3) + wareRows * ROW;
        int x = screen.getGuiLeft() + screen.getXSize() + 4;
        // Placed 4 px right of the GUI; if that overflows the screen width it moves 4 px to the
        // left of the GUI, clamped at 0.
        if (x + WIDTH > screen.f_96543_) {
            x = Math.max(0, screen.getGuiLeft() - WIDTH - 4); // no room on the right — use the left
        }
        int y = screen.getGuiTop();
        // The border rectangle is one pixel larger on each side, and the background drawn over it
        // leaves a 1 px frame.
        graphics.m_280509_(x - 1, y - 1, x + WIDTH + 1, y + height + 1, BORDER);
        graphics.m_280509_(x, y, x + WIDTH, y + height, BACKGROUND);

        int line = y + PAD;
        graphics.m_280614_(font, Component.m_237115_("pathcraft.preview.title"),
                x + PAD, line, 0xFFE8D8A0, false);
        line += font.f_92710_ + 3;
        graphics.m_280614_(font, more
                        ? Component.m_237110_("pathcraft.preview.level",
                                packet.level(), packet.xp(), packet.xpToNext())
                        : Component.m_237110_("pathcraft.preview.master", packet.level()),
                x + PAD, line, 0xFFB0B0B0, false);
        line += font.f_92710_ + 3;
        if (!more) {
            return;
        }
        graphics.m_280614_(font, Component.m_237115_("pathcraft.preview.next"),
                x + PAD, line, 0xFFB0B0B0, false);
        line += font.f_92710_ + 3;
        for (ItemStack ware : packet.wares()) {
            graphics.m_280480_(ware, x + PAD, line - 2);
            // The name is cut to fit beside the 20 px icon column: 126 - 12 - 20 = 94 px.
            graphics.m_280056_(font, font.m_92834_(ware.m_41786_().getString(), WIDTH - PAD * 2 - 20),
                    x + PAD + 20, line + 2, 0xFFFFFFFF, false);
            line += ROW;
        }
        if (packet.wares().isEmpty()) {
            // No wares known yet.
            graphics.m_280614_(font, Component.m_237115_("pathcraft.preview.unknown"),
                    x + PAD, line, 0xFF909090, false);
        }
    }

    private TradePreviewPanel() {
    }
}
