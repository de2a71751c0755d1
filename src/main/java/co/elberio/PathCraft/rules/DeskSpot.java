package co.elberio.PathCraft.rules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Picks a spot for a desk around a bell: the highest-scoring block in a
 * square ring around it, with closeness to the bell breaking ties.
 */
public final class DeskSpot {

    /** The inner edge of the ring, in blocks from the bell. */
    public static final int NEAR = 2;

    /** The outer edge of the ring, in blocks from the bell. */
    public static final int FAR = 5;

    private DeskSpot() {}

    /** A candidate in block coordinates. */
    public record Spot(int x, int y, int z) {}

    /**
     * The best spot in the ring, one block above to one below the bell.
     *
     * @param score the worth of a spot; zero or less is never chosen
     * @return the winner, or null when no spot scores above zero
     */
    public static Spot choose(int bellX, int bellY, int bellZ, ToIntFunction<Spot> score) {
        List<Spot> ring = new ArrayList<>();
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -FAR; dx <= FAR; dx++) {
                for (int dz = -FAR; dz <= FAR; dz++) {
                    int shell = Math.max(Math.abs(dx), Math.abs(dz));
                    // The larger axis distance makes the ring square, and spots within one block
                    // are skipped. That leaves 112 spots per layer and 336 in all.
                    if (shell < NEAR || shell > FAR) continue;
                    ring.add(new Spot(bellX + dx, bellY + dy, bellZ + dz));
                }
            }
        }
        Spot best = null;
        // Starting at zero means a spot must score above zero to win.
        int top = 0;
        // nearer first, height counting four times; then by coordinates
        Comparator<Spot> tie = Comparator
                .comparingInt((Spot s) -> sq(s.x() - bellX) + sq(s.y() - bellY) * 4 + sq(s.z() - bellZ))
                .thenComparingInt(Spot::x).thenComparingInt(Spot::z).thenComparingInt(Spot::y);
        for (Spot s : ring) {
            int value = score.applyAsInt(s);
            // The value > 0 check means a tie is compared only once best has been set, so best is
            // never null there.
            if (value > top || (value == top && value > 0 && tie.compare(s, best) < 0)) {
                top = value;
                best = s;
            }
        }
        return best;
    }

    private static int sq(int v) {
        return v * v;
    }
}
