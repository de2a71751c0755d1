// Stand-in for Minecraft 1.20.1: GuiGraphics. Draws nothing; records the text it is asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** What was drawn: kind 'T' text, 'W' a widget's label, 'P' a tooltip/popup line, 'I' an item. */
    public record Drawn(char kind, int x, int y, String text) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** The recorded texts, in drawing order. */
    public List<String> lines() {
        return drawn.stream().map(Drawn::text).toList();
    }

    public void record(char kind, int x, int y, String text) {
        if (text == null || text.isEmpty()) return;
        int[] s = scissors.peek();
        // A line is kept or dropped whole, judged by its top-left point against the innermost
        // scissor box, whereas Minecraft clips drawing to the box pixel by pixel.
        if (s != null && (y + 8 < s[1] || y >= s[3] || x >= s[2])) return;
        drawn.add(new Drawn(kind, x, y, text));
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280637_(int x, int y, int w, int h, int color) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void m_280618_() {
        scissors.poll();
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h,
            int texW, int texH) {
    }

    /** renderItem: recorded as the item's count and name. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) record('I', x, y, stack.m_41613_() + "x " + stack.m_41786_().getString());
    }

    public void m_280262_() {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record('T', x, y, text);
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, Font.text(text), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    /** drawWordWrap */
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
        for (String line : Font.wrap(text.getString(), width)) {
            record('T', x, y, line);
            y += font.f_92710_;
        }
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        // These tooltips are recorded at the given point itself, whereas Minecraft moves them off
        // the mouse with its default positioner and draws a background box.
        record('P', x, y, text.getString());
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) {
            record('P', x, y, line.getString());
            y += 10;
        }
    }

    public void m_280547_(Font font, List<FormattedCharSequence> lines, ClientTooltipPositioner positioner,
            int x, int y) {
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, font.m_92895_(Font.text(line)));
        org.joml.Vector2ic at = positioner.m_262814_(width, height, x, y, w, lines.size() * 10);
        x = at.x();
        y = at.y();
        for (FormattedCharSequence line : lines) {
            record('P', x, y, Font.text(line));
            y += 10;
        }
    }
}
