package co.elberio.PathCraft.client;

import co.elberio.PathCraft.action.Resources;
import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.rules.HudColour;
import co.elberio.PathCraft.rules.HudPosition;
import co.elberio.PathCraft.rules.ResourceRules;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The resource block of the HUD: spell slots as coloured pips (or a count when there are too many),
 * and every resource meter with its count and a bar. The block is drawn as a translucent panel in the
 * configured corner and reserves its footprint in {@link HudCorners}.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class ResourceHud {

    private static final int PIP = 5, PIP_STEP = 7;   // dot size, dot pitch
    private static final int SLOT_ROW = 9, METER_ROW = 13;   // slot row height, meter row height (label + bar + gap)
    private static final int BAR = 2, PAD = 2, GAP = 3, MIN_WIDTH = 62, LEVEL_WIDTH = 8;

    /** The cluster the HUD draws, refreshed every fourth client tick. */
    private static volatile Resources.Cluster cluster = Resources.Cluster.EMPTY;
    private static long ticks;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so ticks advances once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        ticks++;
        Minecraft mc = Minecraft.m_91087_();
        // With no f_91074_ the cluster is dropped at once, so the block from a previous world is
        // not drawn.
        if (mc.f_91074_ == null) { cluster = Resources.Cluster.EMPTY; return; }
        // The cluster is rebuilt every fourth tick; between rebuilds draw reuses the stored one.
        if (ticks % 4 == 0) {
            // A RuntimeException while building falls back to EMPTY, so the HUD hides instead of
            // the tick failing.
            try { cluster = Resources.of(mc.f_91074_); } catch (RuntimeException e) { cluster = Resources.Cluster.EMPTY; }
        }
    }

    // --- layout (driven entirely by real content) ---

    /** Block height for a cluster: slot rows, a gap, then meter rows with their bars. */
    static int height(Resources.Cluster c) {
        // Example: 2 slot lines, 3 meters and more > 0 give 2*9 + 3*13 + 9 = 66, then 69 with the
        // gap.
        int h = c.slots().size() * SLOT_ROW + c.meters().size() * METER_ROW + (c.more() > 0 ? SLOT_ROW : 0);
        // The gap only separates slots from something below them; this test must match the one in
        // draw or rows overrun the panel.
        return (!c.slots().isEmpty() && (!c.meters().isEmpty() || c.more() > 0)) ? h + GAP : h;
    }

    private static Component label(Resources.Meter m) {
        return switch (m.kind()) {
            case POOL -> Component.m_264568_("pathcraft.hud.meter.pool." + m.arg(), Names.plain(m.arg()));
            case POWER -> Component.m_237113_(Names.spell(m.arg()));
            default -> Component.m_237115_("pathcraft.hud.meter." + m.kind().name().toLowerCase(Locale.ROOT));
        };
    }

    /** Block width = the longest line, measured, so a long label or count can never run off the panel. */
    private static int width(Minecraft mc, Resources.Cluster c) {
        // MIN_WIDTH is the floor. A pip run of max 4 needs 8 + 4*7 = 36, so it stays at 62.
        int w = MIN_WIDTH;
        for (Resources.Slots s : c.slots())   // level marker + pip run or count
            w = Math.max(w, LEVEL_WIDTH + (ResourceRules.pips(s.max())
                    ? s.max() * PIP_STEP : mc.f_91062_.m_92895_(ResourceRules.count(s.left(), s.max()))));
        for (Resources.Meter m : c.meters())   // label + count must fit on one line
            w = Math.max(w, mc.f_91062_.m_92852_(label(m)) + 8 + mc.f_91062_.m_92895_(ResourceRules.count(m.left(), m.max())));
        return w;
    }

    /**
     * Draws the block and returns the y where the next line should go. The block's footprint is
     * published to {@link HudCorners} after drawing.
     *
     * @param higher number of text lines that follow {@code y} in the same corner
     */
    static int draw(GuiGraphics g, Minecraft mc, int sw, int sh, int y, int higher) {
        HudPosition pos = PathCraftClientConfig.RESOURCE_POSITION.get();
        Resources.Cluster c = cluster;
        // Hidden or empty: nothing is drawn, nothing is reserved in HudCorners, and y is returned
        // unchanged.
        if (pos == HudPosition.HIDDEN || c.isEmpty()) return y;

        // PAD goes on both sides, so a 62-wide block makes a 66-wide panel.
        int width = width(mc, c), height = height(c), panel = width + PAD * 2, panelHeight = height + PAD * 2;
        // Lines that follow y are counted as 10 pixels each, the same height SenseHud uses.
        int top = pos.y(sw, sh, panelHeight, 1, y, y + higher * 10, HudCorners.taken(mc, pos), panel);
        int x = pos.x(sw, panel);
        g.m_280509_(x, top, x + panel, top + panelHeight, 0x58000000);

        int left = x + PAD, row = top + PAD;
        Font font = mc.f_91062_;
        for (Resources.Slots s : c.slots()) {
            // Slot level leads the line.
            g.m_280056_(font, String.valueOf(s.level()), left, row + 1, Palette.of(HudColour.TEXT), false);
            int xx = left + LEVEL_WIDTH;
            if (ResourceRules.pips(s.max())) {   // slot budget: coloured dots, one per max
                for (int i = 0; i < s.max(); i++, xx += PIP_STEP) {
                    // Dots below left are filled in the fill colour for left/max; the rest are
                    // spent.
                    if (i < s.left()) g.m_280509_(xx, row + 2, xx + PIP, row + 2 + PIP, Palette.of(ResourceRules.fill(s.left(), s.max())));
                    else g.m_280637_(xx, row + 2, PIP, PIP, Palette.of(HudColour.SPENT));   // spent dot: outline only
                }
            } else // a wide budget becomes a count instead of a dot row
                g.m_280056_(font, ResourceRules.count(s.left(), s.max()), left + LEVEL_WIDTH, row + 1,
                        Palette.of(ResourceRules.fill(s.left(), s.max())), false);
            row += SLOT_ROW;
        }
        // Same condition as in height(), so the drawn rows stay inside panelHeight.
        if (!c.slots().isEmpty() && (!c.meters().isEmpty() || c.more() > 0)) row += GAP;

        for (Resources.Meter m : c.meters()) {
            String count = ResourceRules.count(m.left(), m.max());
            g.m_280614_(font, label(m), left, row, Palette.of(m.on() ? HudColour.ACTIVE : HudColour.TEXT), false);
            // The count is right-aligned to the block's right edge, which width() sized to fit it.
            g.m_280056_(font, count, left + width - font.m_92895_(count), row, Palette.of(m.fill()), false);
            // The full bar track is drawn first; the filled part goes over it at the same y.
            g.m_280509_(left, row + 10, left + width, row + 10 + BAR, 0x90000000);
            int filled = ResourceRules.barFill(m.left(), m.max(), width);
            if (filled > 0) g.m_280509_(left, row + 10, left + filled, row + 10 + BAR,
                    m.on() ? Palette.of(HudColour.ACTIVE) : Palette.of(m.fill()));
            row += METER_ROW;
        }
        // Uses the extra SLOT_ROW that height() reserves when more > 0.
        if (c.more() > 0)
            g.m_280614_(font, Component.m_237110_("pathcraft.hud.meter.more", c.more()),
                    left, row, 0xFF8899AA, false);

        // The corner reservation is 4 pixels taller than the panel.
        HudCorners.add(pos, panelHeight + 4);
        // Only stacked positions move the next line down, by the panel plus 2.
        return pos.stacked() ? y + panelHeight + 2 : y;
    }

    private ResourceHud() {}
}
