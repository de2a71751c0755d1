package co.elberio.PathCraft.rules;

/**
 * How far drawn a bow is when draw speed shortens the draw: the held
 * charge is divided by the part of the draw time that remains.
 */
public final class DrawRules {

    /** The charge of a full draw, in ticks. */
    public static final int FULL_DRAW = 20;

    private DrawRules() {}

    /**
     * @param charge    the held charge in ticks
     * @param drawSpeed the fraction of draw time saved
     * @return the effective charge; unchanged unless the draw speed is
     *         between zero and one
     */
    public static int effectiveCharge(int charge, double drawSpeed) {
        // Outside (0, 1) the divisor would be zero or negative, so the charge is kept.
        if (drawSpeed <= 0 || drawSpeed >= 1) return charge;
        // For example, 10 ticks at speed 0.5 count as 20, a full draw.
        return (int) Math.round(charge / (1 - drawSpeed));
    }
}
