package co.elberio.PathCraft.rules;

/**
 * Farming aura arithmetic: how many extra growth samples an aura takes
 * and the volume it covers.
 */
public final class FarmRules {

    private FarmRules() {}

    private static final double TICKS_PER_BLOCK_PER_TICK = 0.000732421875;

    /**
     * Samples per second for an aura over the given volume at the given
     * extra rate, rounded to whole samples.
     */
    public static int auraSamples(int volume, double extra) {
        // For example, volume 1,000 at extra 2 gives 2 * 0.000732421875 * 1000 * 20 ≈ 29.
        return (int) Math.round(extra * TICKS_PER_BLOCK_PER_TICK * volume * 20);
    }

    /** Blocks in a square area of the given radius and height range. */
    public static int volume(int radius, int up, int down) {
        int span = 2 * radius + 1;
        // For example, radius 4, one up and one down give 9 * 9 * 3 = 243.
        return span * span * (up + down + 1);
    }
}
