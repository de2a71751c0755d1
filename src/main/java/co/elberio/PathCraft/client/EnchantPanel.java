/*
 * Keeps the latest SyncOffersPacket in current and draws a panel next to the vanilla enchanting
 * screen only while that packet has non-zero flags and names the open menu's container id. A
 * single method, lay, does both painting and hit-testing: when it gets graphics it draws, and when
 * it gets null it only computes click boxes. Both passes walk the same geometry, so the clickable
 * areas always match what was drawn. A left click inside a box sends an EnchantActionPacket,
 * either a re-roll or a line with its row and enchantment id, and cancels the click. The stored
 * packet is dropped when the enchanting screen closes or the player logs out.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.enchanting.EnchantTable;
import co.elberio.PathCraft.network.EnchantActionPacket;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncOffersPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** A panel painted next to the vanilla enchanting table screen that lists
 *  the server's offers with their level costs, lets locked lines be
 *  clicked when locking is enabled, and shows a lapis re-roll button. */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class EnchantPanel {

    /**
     * Sizes are in GUI pixels: WIDTH is the panel width, PAD the inner margin and LINE the height
     * of each text row. The two colours below are ARGB.
     */
    private static final int WIDTH = 120;
    private static final int PAD = 6;
    private static final int LINE = 11;
    private static final int BORDER = 0xFF5A4A8A;
    private static final int BACKGROUND = 0xE0161616;
    /** A row index no enchant line can have: the re-roll button's hit
     *  target. */
    private static final int REROLL_ROW = -1;

    /** The standing offer for the menu open right now. */
    private static SyncOffersPacket current;

    private EnchantPanel() {}

    public static void update(SyncOffersPacket packet) {
        current = packet;
    }

    /** A clickable region of the panel. */
    private record Hit(int x0, int y0, int x1, int y1, int row, String enchantment) {
        /**
         * The box is half-open: the left and top edges are inside, while x1 and y1 lie just
         * outside, so boxes that touch edge to edge never both claim one point.
         */
        boolean inside(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    private static boolean active(EnchantmentScreen screen) {
        // Flags of zero mean neither locking nor re-roll is offered, so the panel stays hidden.
        // The container id check stops a packet from another menu from being shown on this one.
        return current != null && current.flags() != 0
                && current.containerId() == screen.m_6262_().f_38840_;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof EnchantmentScreen screen)
                || !active(screen)) return;
        // Drawn after the screen itself, so the panel sits on top.
        lay(screen, Minecraft.m_91087_().f_91062_,
                event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
    }

    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Left mouse button only.
        if (event.getButton() != 0) return;
        if (!(event.getScreen() instanceof EnchantmentScreen screen)
                || !active(screen)) return;
        // With null graphics lay draws nothing and only returns boxes; the mouse position it
        // receives is used only for hover shading, so 0,0 is enough here.
        for (Hit hit : lay(screen, Minecraft.m_91087_().f_91062_, null, 0, 0)) {
            if (!hit.inside(event.getMouseX(), event.getMouseY())) continue;
            // A re-roll sends action 0 with row 0 and an empty id. A line sends action 1 with the
            // offer row and the enchantment id taken from its box.
            PathCraftNetwork.sendEnchantAction(hit.row == REROLL_ROW
                    ? new EnchantActionPacket(current.containerId(), 0, 0, "")
                    : new EnchantActionPacket(current.containerId(), 1, hit.row, hit.enchantment));
            // Cancelling the pre-event keeps the vanilla screen from also handling the click, for
            // example on an enchant button under the panel.
            event.setCanceled(true);
            return;
        }
    }

    @SubscribeEvent
    public static void onClosing(ScreenEvent.Closing event) {
        // Only the enchanting screen's own close clears the offer; closing any other screen leaves
        // it in place.
        if (event.getScreen() instanceof EnchantmentScreen) current = null;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        current = null;
    }

    // ===== Layout =====

    /** Left of the book when there is room, the right otherwise.
     *  Lines are drawn only when graphics are given and always
     *  registered in the same order, so hits line up with paint. */
    private static List<Hit> lay(EnchantmentScreen screen, Font font,
                                 GuiGraphics gfx, int mouseX, int mouseY) {
        // Reading the field once means the whole layout works from one packet, even if update
        // replaces current partway through.
        SyncOffersPacket packet = current;
        // Flag bits: 4 = lines can be locked, 2 = re-roll available.
        boolean lock = (packet.flags() & 4) != 0;
        boolean reroll = (packet.flags() & 2) != 0;

        // The hint is wrapped to the text width, WIDTH − 2·PAD = 108 pixels, and is present only
        // when locking is enabled.
        List<FormattedCharSequence> hint = lock
                ? font.m_92923_(Component.m_237115_("pathcraft.enchant.lock_hint"), WIDTH - PAD * 2)
                : List.of();

        // The row count is the title, the hint lines, and a cost row plus the enchant rows for
        // each offer. For example, offers with 3 and 2 lines and no hint give 1+4+3 = 8 rows, so
        // the height is 12+88 = 100, or 118 with the re-roll button.
        int lines = 1 + hint.size();
        for (EnchantTable.Offer offer : packet.offers()) lines += 1 + offer.lines().size();
        int height = PAD * 2 + lines * LINE + (reroll ? 18 : 0);

        // The panel sits 4 pixels left of the GUI. If that would start left of x=2, it moves to
        // the right side of the GUI, or, if that overflows, it is clamped to the screen's right
        // edge. For example, with width 320, guiLeft 72 and xSize 176, x = −52 and 252+120 > 320,
        // so x = max(2, 198) = 198.
        int x = screen.getGuiLeft() - WIDTH - 4;
        int spaceRight = screen.getGuiLeft() + screen.getXSize() + 4;
        if (x < 2) x = spaceRight + WIDTH <= screen.f_96543_
                ? spaceRight : Math.max(2, screen.f_96543_ - WIDTH - 2);
        int y = screen.getGuiTop();

        List<Hit> hits = new ArrayList<>();
        if (gfx != null) {
            // The border rectangle is one pixel larger on every side, so the background drawn
            // after it leaves a one-pixel frame.
            gfx.m_280509_(x - 1, y - 1, x + WIDTH + 1, y + height + 1, BORDER);
            gfx.m_280509_(x, y, x + WIDTH, y + height, BACKGROUND);
        }

        int cy = y + PAD;
        if (gfx != null) gfx.m_280614_(font,
                Component.m_237115_("pathcraft.enchant.title"),
                x + PAD, cy, 0xFFE0C8FF, false);
        // cy advances whether or not anything is drawn, which keeps the hit-testing pass in step
        // with the painted rows.
        cy += LINE;

        // The loop index is the offer's row number; it is stored in each line's box and sent back
        // on click.
        for (int row = 0; row < packet.offers().size(); row++) {
            EnchantTable.Offer offer = packet.offers().get(row);
            // A positive cost shows the level in grey; zero or less shows the "none" text dimmed.
            if (gfx != null) gfx.m_280614_(font,
                    offer.cost() > 0 ? Component.m_237110_(
                            "pathcraft.enchant.level", offer.cost())
                            : Component.m_237115_("pathcraft.enchant.none"),
                    x + PAD, cy, offer.cost() > 0 ? 0xFFAAAAAA : 0xFF666666, false);
            cy += LINE;

            for (EnchantTable.Line line : offer.lines()) {
                // The box reaches 2 pixels past the text on each side and covers LINE−1 pixels in
                // height, so neighbouring rows do not overlap.
                Hit hit = new Hit(x + PAD - 2, cy - 1,
                        x + WIDTH - PAD + 2, cy + LINE - 2, row, line.enchantment());
                // Boxes are kept only when locking is enabled; otherwise clicks on lines pass
                // through to the screen.
                if (lock) hits.add(hit);
                // The hit-testing pass still moves cy down one row here, so later boxes keep the
                // painted positions.
                if (gfx == null) { cy += LINE; continue; }

                if (lock && hit.inside(mouseX, mouseY))
                    gfx.m_280509_(hit.x0, hit.y0, hit.x1, hit.y1, 0x40FFFFFF);
                Enchantment enchantment = enchantment(line.enchantment());
                // A "* " prefix and orange colour mark locked lines; other lines get two spaces so
                // their names stay aligned.
                String text = (line.locked() ? "* " : "  ")
                        + name(enchantment, line).getString();
                // When too wide, the text is trimmed to the width left after the ellipsis, and
                // then "..." is added, so the result fits the text area.
                if (font.m_92895_(text) > WIDTH - PAD * 2)
                    text = font.m_92834_(text, WIDTH - PAD * 2 - font.m_92895_("...")) + "...";
                // Locked lines take precedence and are orange. Otherwise an enchantment for which
                // m_6589_ is true is red, and the rest are white, including ids that did not
                // resolve.
                gfx.m_280056_(font, text, x + PAD, cy,
                        line.locked() ? 0xFFFFAA00
                                : enchantment != null && enchantment.m_6589_()
                                        ? 0xFFE06060 : 0xFFFFFFFF, false);
                cy += LINE;
            }
        }

        for (FormattedCharSequence part : hint) {
            if (gfx != null) gfx.m_280649_(font, part, x + PAD, cy, 0xFF888888, false);
            cy += LINE;
        }

        if (reroll) {
            Minecraft mc = Minecraft.m_91087_();
            boolean free = mc.f_91074_ != null && mc.f_91074_.m_150110_().f_35937_;
            EnchantmentMenu menu = screen.m_6262_();
            // The button is enabled when slot 0 holds an item and slot 1 has at least rerollLapis
            // items. When the player's ability flag f_35937_ is set, the count check is skipped.
            boolean able = !menu.m_38853_(0).m_7993_().m_41619_()
                    && (free || menu.m_38853_(1).m_7993_().m_41613_() >= packet.rerollLapis());
            // The button gets REROLL_ROW as its row, and is added only when enabled, so clicks on
            // a greyed button reach the screen instead of sending a re-roll.
            Hit button = new Hit(x + PAD, cy + 2, x + WIDTH - PAD, cy + 15, REROLL_ROW, "");
            if (able) hits.add(button);
            if (gfx != null) {
                // The fill is dark grey when disabled, lighter purple when hovered and darker
                // purple otherwise.
                gfx.m_280509_(button.x0, button.y0, button.x1, button.y1,
                        !able ? 0xFF2A2A2A : button.inside(mouseX, mouseY) ? 0xFF6A5AAA : 0xFF3A2F5A);
                gfx.m_280653_(font,
                        Component.m_237110_("pathcraft.enchant.reroll", packet.rerollLapis()),
                        (button.x0 + button.x1) / 2, button.y0 + 3,
                        able ? 0xFFFFFFFF : 0xFF777777);
            }
        }
        // Boxes are returned in the order they were laid out, and onClick acts on the first one
        // that contains the click.
        return hits;
    }

    private static Enchantment enchantment(String id) {
        // An id that does not parse gives a null key, and then a null enchantment, which name and
        // the colour choice both handle.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(key);
    }

    private static Component name(Enchantment enchantment, EnchantTable.Line line) {
        // If the id does not resolve, the raw id string is shown instead.
        if (enchantment == null) return Component.m_237113_(line.enchantment());
        MutableComponent name = Component.m_237115_(enchantment.m_44704_());
        // The level numeral is left out only when both the line's level and m_6586_ are 1. So a
        // single-level enchantment shows its bare name, while level 1 of a multi-level one still
        // gets "I".
        if (line.level() != 1 || enchantment.m_6586_() != 1)
            name.m_130946_(" ").m_7220_(Component.m_237115_("enchantment.level." + line.level()));
        return name;
    }
}
