package co.elberio.PathCraft.rules;

/**
 * The flanking test: two attackers flank a target when their directions
 * from it are more than {@link #MIN_ANGLE} degrees apart.
 */
public final class FlankingRules {

    /** The attack bonus for flanking. */
    public static final int ATTACK_BONUS = 2;

    /** How far from the target a flanker may stand. */
    public static final double RANGE = 3.0;

    /** The least angle between the two attackers, in degrees. */
    public static final double MIN_ANGLE = 120.0;

    private FlankingRules() {}

    /**
     * @return whether attackers at the given horizontal positions stand
     *         on opposite sides of the target; range is not checked
     */
    public static boolean opposite(
        double ax, double az, double bx, double bz, double tx, double tz
    ) {
        double ux = ax - tx, uz = az - tz;
        double vx = bx - tx, vz = bz - tz;
        // One square root of the product gives both lengths at once.
        double lengths = Math.sqrt((ux * ux + uz * uz) * (vx * vx + vz * vz));
        if (lengths < 1e-9) return false; // an attacker stands on the target
        double cosine = (ux * vx + uz * vz) / lengths;
        // A cosine below cos 120° = -0.5 means the angle exceeds 120 degrees. For example,
        // attackers at right angles do not flank.
        return cosine < Math.cos(Math.toRadians(MIN_ANGLE));
    }
}
