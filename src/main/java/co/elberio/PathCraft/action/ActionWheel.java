package co.elberio.PathCraft.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wheel's geometry: which bar cell each row shows and which row is in the
 * middle. Empty strings are empty cells.
 */
public final class ActionWheel {

    /** The indices of the filled bar cells, in bar order. */
    public static List<Integer> filled(List<String> bar) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < bar.size(); i++) {
            if (!bar.get(i).isEmpty()) out.add(i);
        }
        return out;
    }

    /**
     * The filled cell a selection shows: itself when it holds something, else the
     * next filled cell down the bar, wrapping — else -1.
     */
    public static int settle(List<String> bar, int selected) {
        List<Integer> filled = filled(bar);
        if (filled.isEmpty()) return -1;
        // This is the first filled cell at or after the selection. With filled [2, 5], selection 3
        // gives 5, and 6 or more wraps to 2.
        for (int place : filled) if (place >= selected) return place;
        return filled.get(0);
    }

    /**
     * Step {@code by} through the filled cells, starting from where the selection
     * settles; -1 when nothing is filled.
     */
    public static int rotate(List<String> bar, int selected, int by) {
        List<Integer> filled = filled(bar);
        if (filled.isEmpty()) return -1;
        // at is never -1, because settle returns a member of a non-empty filled list.
        int at = filled.indexOf(settle(bar, selected));
        // floorMod wraps both ways: with 3 filled cells, a step of -1 from the first lands on the
        // last.
        return filled.get(Math.floorMod(at + by, filled.size()));
    }

    /**
     * Which cell each of the {@code 2 * radius + 1} rows draws, with {@code -1}
     * marking a row with nothing on it. The middle row is the settled selection,
     * and no filled cell is shown twice.
     */
    public static int[] window(List<String> bar, int selected, int radius) {
        // radius must be at least 0; a radius of -1 asks for an array of size -1 and throws.
        int[] rows = new int[2 * radius + 1];
        Arrays.fill(rows, -1);
        List<Integer> filled = filled(bar);
        if (filled.isEmpty()) return rows;

        int centre = settle(bar, selected);
        rows[radius] = centre;

        // Walk outward from the settled cell: each extra row is the next filled
        // cell, not the next index.
        int at = filled.indexOf(centre);
        // shown stops cells repeating when there are fewer filled cells than rows. The row after
        // the centre is filled before the row before it. Filled [0, 4, 7] with radius 2 and centre
        // 4 gives [-1, 0, 4, 7, -1].
        int shown = 1;
        for (int d = 1; d <= radius; d++) {
            if (shown < filled.size()) {
                rows[radius + d] = filled.get(Math.floorMod(at + d, filled.size()));
                shown++;
            }
            if (shown < filled.size()) {
                rows[radius - d] = filled.get(Math.floorMod(at - d, filled.size()));
                shown++;
            }
        }
        return rows;
    }

    private ActionWheel() {}
}
