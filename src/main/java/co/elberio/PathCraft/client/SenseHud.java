package co.elberio.PathCraft.client;

import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.rules.HudColour;
import co.elberio.PathCraft.rules.HudPosition;
import co.elberio.PathCraft.sense.SenseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The Sense text lines: readings from the current snapshot and, per target, a direction arrow
 * and the distance in metres.
 */
final class SenseHud {

    private record Line(Component text, int color) {}

    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};
    private static final int LINE = 10;

    /**
     * Draws the lines (nothing when hidden or empty) and returns the next free y.
     *
     * @param higher number of text lines that follow {@code y} in the same corner
     */
    static int draw(GuiGraphics g, Minecraft mc, int sw, int sh, int y, int higher) {
        HudPosition pos = PathCraftClientConfig.SENSE_POSITION.get();
        // The player must be present, because lines() reads the player's position.
        if (mc.f_91074_ == null || pos == HudPosition.HIDDEN) return y;
        List<Line> lines = lines(mc);
        if (lines.isEmpty()) return y;
        int width = 0;
        for (Line l : lines) width = Math.max(width, mc.f_91062_.m_92852_(l.text()));
        int top = pos.y(sw, sh, lines.size(), LINE, y, y + higher * LINE, HudCorners.taken(mc, pos), width);
        for (Line line : lines) {
            // x is computed from each line's own width, not from the widest line.
            g.m_280430_(mc.f_91062_, line.text(), pos.x(sw, mc.f_91062_.m_92852_(line.text())), top, line.color());
            top += LINE;
        }
        HudCorners.add(pos, lines.size() * LINE + 4);
        // Only stacked positions advance y.
        return pos.stacked() ? y + lines.size() * LINE : y;
    }

    private static List<Line> lines(Minecraft mc) {
        List<Line> lines = new ArrayList<>();
        SenseData.Snapshot s = SenseView.current();
        for (Component reading : s.readings()) lines.add(new Line(reading, 0xFF9AD0E0));
        for (SenseData.Target target : s.targets()) {
            // Death and spawn pointers are only shown when the config allows them.
            if (target.kind() == SenseData.DEATH || target.kind() == SenseData.SPAWN)
                if (!PathCraftClientConfig.DEATH_BED_POINTERS.get()) continue;
            // Adding 0.5 aims at the block centre.
            double dx = target.pos().m_123341_() + 0.5 - mc.f_91074_.m_20185_(),
                    dz = target.pos().m_123343_() + 0.5 - mc.f_91074_.m_20189_(),
                    dy = target.pos().m_123342_() + 0.5 - mc.f_91074_.m_20186_();
            // Target due east (dx > 0, dz = 0) gives -90.
            double bearing = Math.toDegrees(Math.atan2(-dx, dz));   // Minecraft yaw: 0 = south, 90 = west
            double relative = Mth.m_14175_(bearing - mc.f_91074_.m_146908_());
            // Right of screen-forward = +45° on the 8-compass.
            String arrow = ARROWS[Math.floorMod((int) Math.round(relative / 45.0), 8)];
            // Kinds outside TARGET_NAMES fall back to the "danger" key.
            String name = target.kind() >= 0 && target.kind() < SenseData.TARGET_NAMES.length
                    ? SenseData.TARGET_NAMES[target.kind()] : "danger";
            // Straight-line distance including height, rounded to whole metres.
            int dist = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
            // The danger pointer gets the calm colour; everything else warns.
            int colour = target.kind() == SenseData.DANGER ? Palette.of(HudColour.EMPTY) : Palette.of(HudColour.LOW);
            lines.add(new Line(Component.m_237110_("pathcraft.sense.target." + name, arrow,
                    String.format(Locale.ROOT, "%d", dist)), colour));
        }
        return lines;
    }

    private SenseHud() {}
}
