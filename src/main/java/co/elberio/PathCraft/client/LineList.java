package co.elberio.PathCraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * A scrolling list of wrapped text lines, choice lines with a left- and a
 * right-click action, and table rows, each with optional hover detail.
 */
public final class LineList {

    /** Height of one row in pixels. */
    public static final int LINE_HEIGHT = 11;

    /**
     * Colors are ARGB. The two backgrounds have partial alpha, so they tint a row instead of
     * hiding its text.
     */
    private static final int HEADING = 0xFFE0C060;
    private static final int TEXT = 0xFFDDDDDD;
    private static final int CLICKABLE = 0xFFFFFFFF;
    private static final int DIM = 0xFF999999;
    private static final int HOVER_BACKGROUND = 0x40FFFFFF;
    private static final int SELECTED_BACKGROUND = 0x6040A040;

    /** A fixed-x cell of a table row. */
    public record Cell(Component text, int x) {
    }

    /** Draws the custom icon cell of a table row. */
    public interface Painter {

        void paint(GuiGraphics g, Font font, int x, int y);
    }

    public record Line(Component text, int color, @Nullable Runnable onLeft,
            @Nullable Runnable onRight, boolean selected, List<Component> detail,
            List<Cell> cells, @Nullable ResourceLocation icon, int span,
            @Nullable Painter painter) {

        /**
         * The lists are copied so later changes to the caller's lists never reach a built line.
         * span is at least 1, so every table line takes at least one row.
         */
        public Line {
            detail = List.copyOf(detail);
            cells = List.copyOf(cells);
            span = Math.max(1, span);
        }

        /** A one-line row with no table cells. */
        public Line(Component text, int color, @Nullable Runnable onLeft,
                @Nullable Runnable onRight, boolean selected, List<Component> detail) {
            this(text, color, onLeft, onRight, selected, detail, List.of(), null, 1, null);
        }

        /**
         * Together with non-empty detail, this decides whether a row gets the hover tint.
         */
        boolean clickable() {
            return onLeft != null || onRight != null;
        }

        boolean table() {
            return !cells.isEmpty();
        }

        /** The left-click action. */
        public @Nullable Runnable onLeft() {
            return onLeft;
        }

        /** The right-click action. */
        public @Nullable Runnable onRight() {
            return onRight;
        }

        /** The icon, if any. */
        public @Nullable ResourceLocation icon() {
            return icon;
        }

        /** The custom cell, if any. */
        public @Nullable Painter painter() {
            return painter;
        }
    }

    /**
     * Lines are the logical entries. Rows are rebuilt from them, by wrapping, on every render and
     * every pointer query.
     */
    private final List<Line> lines = new ArrayList<>();
    private int scroll;
    /**
     * Both are set only by render. Before the first render lastFont is null, so every pointer
     * query answers nothing.
     */
    private int lastRows;
    private Font lastFont;

    public void clear() {
        lines.clear();
    }

    public LineList heading(Component text) {
        lines.add(new Line(text, HEADING, null, null, false, List.of()));
        return this;
    }

    public LineList text(Component text) {
        lines.add(new Line(text, TEXT, null, null, false, List.of()));
        return this;
    }

    public LineList dim(Component text) {
        lines.add(new Line(text, DIM, null, null, false, List.of()));
        return this;
    }

    public LineList blank() {
        lines.add(new Line(Component.m_237119_(), TEXT, null, null, false, List.of()));
        return this;
    }

    /** A selectable choice line; right may be null when one action is all it has. */
    public LineList choice(Component text, boolean selected, Runnable onLeft,
            @Nullable Runnable onRight) {
        lines.add(new Line(text, CLICKABLE, onLeft, onRight, selected, List.of()));
        return this;
    }

    /** A column-header row for {@link #tableRow} rows to line up under. */
    public LineList tableHeader(List<Cell> cells) {
        lines.add(new Line(Component.m_237119_(), HEADING, null, null, false, List.of(),
                cells, null, 1, null));
        return this;
    }

    /** A two-line table row with an optional icon spanning both lines. */
    public LineList tableRow(List<Cell> cells, @Nullable ResourceLocation icon,
            boolean selected, Runnable onLeft) {
        lines.add(new Line(Component.m_237119_(), CLICKABLE, onLeft, null, selected,
                List.of(), cells, icon, 2, null));
        return this;
    }

    /** A two-line table row with a custom painted cell. */
    public LineList tableRow(List<Cell> cells, Painter painter, boolean selected,
            Runnable onLeft, @Nullable Runnable onRight) {
        lines.add(new Line(Component.m_237119_(), CLICKABLE, onLeft, onRight, selected,
                List.of(), cells, null, 2, painter));
        return this;
    }

    /** The last pushed line, whatever its kind, or null when there is none. */
    public @Nullable Line last() {
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    /** The pushed line under the pointer, or null. */
    public @Nullable Line lineAt(double mouseX, double mouseY, int x, int y, int width,
            int height) {
        // Bounds are half-open: a pointer exactly at x + width or y + height is outside.
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height
                || lastFont == null) {
            return null;
        }
        List<Row> rows = rows(lastFont, width);
        // The index counts wrapped rows, not lines, so a line wrapped over three rows answers on
        // all three. For example, with y 40, mouseY 63 and scroll 5, (63 - 40) / 11 = 2, giving
        // row 7.
        int index = scroll + (int) ((mouseY - y) / LINE_HEIGHT);
        return index >= 0 && index < rows.size() ? rows.get(index).line() : null;
    }

    /** Attach hover detail to the line just added. */
    public LineList detail(List<Component> detail) {
        // Records are immutable, so the last line is replaced by a copy carrying the detail. Empty
        // detail, or an empty list, leaves everything as it was.
        if (!lines.isEmpty() && !detail.isEmpty()) {
            Line l = lines.remove(lines.size() - 1);
            lines.add(new Line(l.text(), l.color(), l.onLeft(), l.onRight(), l.selected(),
                    detail, l.cells(), l.icon(), l.span(), l.painter()));
        }
        return this;
    }

    /** The hover detail of the line under the pointer, if it has any. */
    public List<Component> detailAt(double mouseX, double mouseY, int x, int y, int width,
            int height) {
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height
                || lastFont == null) {
            return List.of();
        }
        List<Row> rows = rows(lastFont, width);
        int index = scroll + (int) ((mouseY - y) / LINE_HEIGHT);
        return index >= 0 && index < rows.size() ? rows.get(index).line().detail() : List.of();
    }

    /** The y of the hovered row's top edge, or {@code -1} when no row is under the pointer. */
    public int hoveredTop(double mouseX, double mouseY, int x, int y, int width, int height) {
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height
                || lastFont == null) {
            return -1;
        }
        // This index is relative to the first visible row, so the returned top needs no scroll
        // offset. Only the range check adds scroll.
        int index = (int) ((mouseY - y) / LINE_HEIGHT);
        return scroll + index >= rows(lastFont, width).size() ? -1 : y + index * LINE_HEIGHT;
    }

    /**
     * Scrolls to the first detailed line whose text contains {@code fragment}
     * and returns the pixel its tooltip should anchor at. Null when no line
     * matches.
     */
    int @Nullable [] pointOn(String fragment, int x, int y, int width, int height) {
        if (lastFont == null) {
            return null;
        }
        List<Row> rows = rows(lastFont, width);
        // At least one row counts as visible even when height is under one row.
        int visible = Math.max(1, height / LINE_HEIGHT);
        for (int i = 0; i < rows.size(); i++) {
            Line line = rows.get(i).line();
            /* Search the cells too: table rows keep their name in a cell, not
             * in the line's own text. */
            String text = line.table()
                    ? String.join(" ", line.cells().stream().map(c -> c.text().getString()).toList())
                    : line.text().getString();
            if (line.detail().isEmpty() || !text.contains(fragment)) {
                continue;
            }
            // The list scrolls only when the match is off screen. It then puts the match two rows
            // below the top, clamped to the last full page. For example, with 50 rows, 10 visible
            // and a match at 48, scroll becomes min(46, 40) = 40.
            if (i < scroll || i >= scroll + visible) {
                scroll = Math.max(0, Math.min(i - 2, Math.max(0, rows.size() - visible)));
            }
            // The anchor sits 30 px in from the left and 5 px into the matched row.
            return new int[]{x + 30, y + (i - scroll) * LINE_HEIGHT + 5};
        }
        return null;
    }

    public int size() {
        return lines.size();
    }

    private record Row(Line line, FormattedCharSequence text, int part) {

        Row(Line line, FormattedCharSequence text) {
            this(line, text, 0);
        }
    }

    /** Wraps every line to the given width, one row per wrapped part. */
    private List<Row> rows(Font font, int width) {
        List<Row> rows = new ArrayList<>();
        for (Line line : lines) {
            if (line.table()) {
                // Table lines are never wrapped; they take one empty row per span.
                for (int part = 0; part < line.span(); part++) {
                    // Table rows carry no text. Only part 0 draws, over the height of the whole
                    // span.
                    rows.add(new Row(line, FormattedCharSequence.f_13691_, part));
                }
                continue;
            }
            // The wrap width leaves 8 px of margin, but is never under 20 px.
            List<FormattedCharSequence> parts = font.m_92923_(line.text(), Math.max(20, width - 8));
            // Empty text wraps to no parts. It still gets one row, so blank() lines take up space.
            if (parts.isEmpty()) {
                rows.add(new Row(line, FormattedCharSequence.f_13691_));
            }
            for (FormattedCharSequence part : parts) {
                rows.add(new Row(line, part));
            }
        }
        return rows;
    }

    /** Wheel scroll, three rows at a time, clamped to the content. */
    public void scrollBy(double delta, int visibleLines) {
        // This uses the row count from the last render, so before any render the maximum is 0.
        // signum makes every wheel step move exactly three rows, and a positive delta scrolls up.
        int max = Math.max(0, lastRows - visibleLines);
        scroll = (int) Math.max(0, Math.min(max, scroll - Math.signum(delta) * 3));
    }

    /**
     * Draws the visible rows into the given rectangle and remembers the font
     * and row count, so input handlers and scrolling can use them later.
     */
    public void render(GuiGraphics g, Font font, int x, int y, int width, int height,
            int mouseX, int mouseY) {
        lastFont = font;
        List<Row> rows = rows(font, width);
        lastRows = rows.size();
        int visible = Math.max(1, height / LINE_HEIGHT);
        // Clamp again because the content may have shrunk since the last scroll.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - visible)));
        Line hovered = null;
        if (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height) {
            // mouseY >= y holds here, so the index cannot be negative.
            int index = scroll + (mouseY - y) / LINE_HEIGHT;
            if (index < rows.size()) {
                Line under = rows.get(index).line();
                if (under.clickable() || !under.detail().isEmpty()) {
                    hovered = under;
                }
            }
        }
        g.m_280588_(x, y, x + width, y + height);
        for (int i = 0; i < visible && scroll + i < rows.size(); i++) {
            Row row = rows.get(scroll + i);
            Line line = row.line();
            int top = y + i * LINE_HEIGHT;
            // Selection is drawn first and hover on top, so a hovered selected row gets both
            // tints.
            if (line.selected()) {
                g.m_280509_(x, top, x + width, top + LINE_HEIGHT, SELECTED_BACKGROUND);
            }
            if (line == hovered) {
                g.m_280509_(x, top, x + width, top + LINE_HEIGHT, HOVER_BACKGROUND);
            }
            if (!line.table()) {
                g.m_280649_(font, row.text(), x + 2, top + 1, line.color(), false);
            } else if (row.part() == 0) {
                // Contents are centered in the span. With span 2, tall is 22, the icon sits (22 -
                // 16) / 2 = 3 px down and the text (22 - 8) / 2 = 7 px down.
                int tall = line.span() * LINE_HEIGHT;
                if (line.painter() != null) {
                    line.painter().paint(g, font, x + 2, top + (tall - 16) / 2);
                } else if (line.icon() != null && hasTexture(line.icon())) {
                    g.m_280163_(line.icon(), x + 2, top + (tall - 16) / 2, 0F, 0F, 16, 16, 16, 16);
                }
                for (Cell cell : line.cells()) {
                    g.m_280614_(font, cell.text(), x + cell.x(), top + (tall - 8) / 2,
                            line.color(), false);
                }
            }
        }
        g.m_280618_();
        if (rows.size() > visible) {
            // The bar is sized by the visible share of rows, at least 10 px. For example, height
            // 110, 10 visible of 40 rows gives 27 px, and its top moves over the remaining 83 px
            // as scroll goes from 0 to 30.
            int barHeight = Math.max(10, height * visible / rows.size());
            int barTop = y + (height - barHeight) * scroll / Math.max(1, rows.size() - visible);
            g.m_280509_(x + width - 2, barTop, x + width, barTop + barHeight, 0x80FFFFFF);
        }
    }

    /** Whether an icon's resource exists, looked up once per location. */
    private static final Map<ResourceLocation, Boolean> TEXTURES = new ConcurrentHashMap<>();

    static boolean hasTexture(ResourceLocation texture) {
        return TEXTURES.computeIfAbsent(texture,
                t -> Minecraft.m_91087_().m_91098_().m_213713_(t).isPresent());
    }

    /**
     * Routes a click to the line under the pointer: right button to its right
     * action, any other to its left. False when nothing answered.
     */
    public boolean click(double mouseX, double mouseY, int button, int x, int y, int width, int height) {
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height || lastFont == null) {
            return false;
        }
        List<Row> rows = rows(lastFont, width);
        int index = scroll + (int) ((mouseY - y) / LINE_HEIGHT);
        if (index < 0 || index >= rows.size()) {
            return false;
        }
        Line line = rows.get(index).line();
        // Button 1 goes to the right action and every other button to the left one.
        Runnable action = button == 1 ? line.onRight() : line.onLeft();
        if (action != null) {
            action.run();
            return true;
        }
        return false;
    }
}
