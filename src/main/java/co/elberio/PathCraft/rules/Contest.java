package co.elberio.PathCraft.rules;

/**
 * Turns a roll's bonus against a target into the probability that the
 * roll succeeds on a d20, clamped into bounds.
 */
public final class Contest {

    /**
     * The clamp on a contest's probability.
     *
     * @param min the lowest probability a contest can have
     * @param max the highest probability a contest can have
     */
    public record Bounds(double min, double max) {
        /** The standing bounds: 5% to 100%. */
        public static final Bounds DEFAULT = new Bounds(0.05, 1.0);

        public Bounds {
            // Written as a negated test so that NaN bounds fail as well, since every comparison
            // with NaN is false.
            if (!(min >= 0.0 && max <= 1.0 && min <= max)) {
                throw new IllegalArgumentException(
                    "Contest bounds need 0 <= min <= max <= 1, got " + min + " and " + max);
            }
        }
    }

    private Contest() {}

    /**
     * The probability that rolling {@code bonus} against {@code target}
     * succeeds, within the default bounds.
     */
    public static double fraction(double bonus, double target) {
        return fraction(bonus, target, Bounds.DEFAULT);
    }

    /**
     * The probability that rolling {@code bonus} against {@code target}
     * succeeds: the chance of meeting the target on a d20, clamped into
     * the bounds. A NaN result falls to the minimum.
     *
     * @param bonus  the roll's bonus
     * @param target the number to meet
     * @param bounds the clamp on the result
     */
    public static double fraction(double bonus, double target, Bounds bounds) {
        // A d20 meets the target on target minus bonus or higher. For example, bonus 5 against 15
        // gives (21 + 5 - 15) / 20 = 0.55.
        double raw = (21 + bonus - target) / 20;
        // NaN would pass through Math.max and Math.min unchanged, so it is caught first.
        if (Double.isNaN(raw)) return bounds.min();
        return Math.max(bounds.min(), Math.min(bounds.max(), raw));
    }

    /**
     * Whether the probability counts as an even chance or better; the
     * small margin absorbs floating-point noise.
     */
    public static boolean succeedsBinary(double p) {
        return p >= 0.5 - 1e-9;
    }
}
