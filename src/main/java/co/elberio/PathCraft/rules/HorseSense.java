package co.elberio.PathCraft.rules;

/**
 * A mount's movement speed and jump strength as readable figures.
 */
public final class HorseSense {
    /**
     * Converts the movement speed attribute to blocks per second.
     */
    private static final double BLOCKS_PER_SECOND_PER_UNIT = 43.17;

    private HorseSense() {}

    /** The speed in blocks per second. */
    public static double speed(double movementSpeed) {
        return movementSpeed * BLOCKS_PER_SECOND_PER_UNIT;
    }

    /**
     * The jump height in blocks, simulated tick by tick with gravity and
     * drag for at most 200 ticks.
     */
    public static double jump(double strength) {
        double height = 0;
        double velocity = strength;
        int tick;
        // The tick cap bounds the loop for any strength. Zero or negative strength gives zero.
        for (tick = 0; tick < 200 && velocity > 0; tick++) {
            height += velocity;
            // Gravity comes off before drag each tick. For example, strength 0.5 reaches about
            // 1.71 blocks.
            velocity = (velocity - 0.08) * 0.98;
        }
        return height;
    }
}
