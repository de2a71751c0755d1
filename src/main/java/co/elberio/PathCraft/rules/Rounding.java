package co.elberio.PathCraft.rules;

/** The rounding rule for fractional amounts: round up (ceiling), with a tiny
 *  epsilon so a value that is mathematically whole (10.0) but floating-point
 *  dirty (10.0000000001) ceils to its integer instead of over-charging. */
public final class Rounding {

    /** Subtracted before the ceil, so a near-whole value falls just below the
     *  line. A genuinely fractional value stays well clear, so it still rounds up. */
    static final double EPSILON = 1e-9;

    /** Round a fractional amount up to the next whole number, treating a
     *  floating-point artifact just above an integer as that integer. */
    public static int ceil(double v) {
        // 10.0000000001 ceils to 10, and 10.3 still ceils to 11. The int cast saturates at the int
        // range for huge values.
        return (int) Math.ceil(v - EPSILON);
    }

    private Rounding() {}
}
