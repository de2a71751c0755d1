package co.elberio.PathCraft.rules;

/** Steering a seeker toward its target, in pure {@link BoltMath} vector
 *  geometry. */
public final class Seeking {

    /** Whether the target sits within the seeker's forward cone — the angle between
     *  its current velocity and the ray to the target is at most
     *  {@code coneRadians}. A zero-length velocity or vector sees nothing. */
    public static boolean inCone(BoltMath.Vec velocity, BoltMath.Vec toTarget,
            double coneRadians) {
        // Near-zero vectors are rejected before normalising, which would divide by almost nothing.
        if (velocity.length() < 1e-9 || toTarget.length() < 1e-9) {
            return false;
        }
        // Clamped because rounding can push the dot product just past ±1, where acos returns NaN
        // and the test would fail.
        double cos = Math.max(-1.0, Math.min(1.0,
                velocity.normalised().dot(toTarget.normalised())));
        return Math.acos(cos) <= coneRadians;
    }

    /** The velocity one steer yields: the current heading rotated toward the
     *  target direction by at most {@code turnRadians}, re-scaled to the
     *  velocity's own speed. */
    public static BoltMath.Vec steer(BoltMath.Vec velocity, BoltMath.Vec toTarget,
            double turnRadians) {
        double speed = velocity.length();
        // Speed is read first and applied to the turned heading, so the turn changes direction
        // only.
        return BoltMath.rotateToward(velocity, toTarget, turnRadians).scale(speed);
    }

    private Seeking() {}
}
