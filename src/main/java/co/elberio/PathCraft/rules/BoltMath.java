package co.elberio.PathCraft.rules;

/** Pure aiming and trajectory arithmetic. */
public final class BoltMath {
    /** A small vector, free of any Minecraft api. */
    public record Vec(double x, double y, double z) {
        public double length() {
            return Math.sqrt(x*x + y*y + z*z);
        }

        public Vec scale(double k) {
            return new Vec(x*k, y*k, z*k);
        }

        public Vec normalised() {
            double len = length();
            // A near-zero vector normalises to +z instead of dividing by zero.
            return len < 1.0e-9 ? new Vec(0, 0, 1) : scale(1.0/len);
        }

        public double dot(Vec o) {
            return x*o.x + y*o.y + z*o.z;
        }

        public Vec plus(Vec o) {
            return new Vec(x + o.x, y + o.y, z + o.z);
        }
    }

    /**
     * Turn {@code current} toward {@code desired} by at most {@code maxAngle}
     * radians (a slerp). Within reach the result is exactly {@code desired}.
     */
    public static Vec rotateToward(Vec current, Vec desired, double maxAngle) {
        Vec c = current.normalised();
        Vec d = desired.normalised();
        // Rounding can push the dot product a hair past ±1, where acos returns NaN.
        double cos = Math.max(-1, Math.min(1, c.dot(d)));
        double angle = Math.acos(cos);
        // Within one step, or already aligned, the result snaps to the target exactly.
        if (angle <= maxAngle || angle < 1.0e-9) {
            return d;
        }
        // Near 180 degrees sin(angle) approaches zero, and the slerp weights below would blow up.
        if (Math.PI - angle < 1.0e-6) {
            // nearly antipodal: the slerp is undefined, so turn about the vertical axis
            double ca = Math.cos(maxAngle);
            double sn = Math.sin(maxAngle);
            // Rotation is in the horizontal plane by maxAngle; the vertical component is kept as
            // is.
            return new Vec(c.x*ca - c.z*sn, c.y, c.x*sn + c.z*ca).normalised();
        }
        // t is the share of the arc to travel: 90 degrees apart with a 30-degree step gives t =
        // 1/3.
        double t = maxAngle/angle;
        double s = Math.sin(angle);
        Vec out = c.scale(Math.sin((1 - t)*angle)/s).plus(d.scale(Math.sin(t*angle)/s));
        return out.normalised();
    }

    /**
     * Height of a projectile fired along {@code pitch} at {@code speed} per
     * tick, at horizontal distance {@code horizontal}, stepping one tick at a
     * time with the given gravity and no drag. NaN if it barely moves
     * horizontally or does not get there within 600 ticks.
     */
    static double heightAt(double speed, double gravity, double pitch, double horizontal) {
        double vx = speed*Math.cos(pitch);
        double vy = speed*Math.sin(pitch);
        // A near-vertical pitch never covers horizontal ground.
        if (vx < 1.0e-6) {
            return Double.NaN;
        }
        double x = 0;
        double y = 0;
        for (int tick = 0; tick < 600; ++tick) {
            // Gravity is applied before the move, so the first tick already drops.
            vy -= gravity;
            double nx = x + vx;
            double ny = y + vy;
            if (nx >= horizontal) {
                // Interpolates linearly within the tick that crosses the distance.
                return y + (ny - y)*(horizontal - x)/(nx - x);
            }
            x = nx;
            y = ny;
        }
        return Double.NaN;
    }

    /** Below this the shot is aimed directly instead of lobbed. */
    private static final double LOB_MIN_HORIZONTAL = 0.5;

    /**
     * Lob pitch: the launch angle whose path passes through {@code rise}
     * above the launch point at {@code horizontal} away. Sampled in quarter
     * degrees from -60 to 75; the first pitch within 0.1 wins, otherwise the
     * closest one if it is within 1, otherwise 40 degrees.
     *
     * Inside {@link #LOB_MIN_HORIZONTAL}, or without gravity, the shot is
     * aimed directly at the target.
     */
    public static double lobPitch(double speed, double gravity, double horizontal, double rise) {
        if (horizontal < LOB_MIN_HORIZONTAL || gravity <= 0) {
            // The max avoids an atan2 with zero horizontal distance.
            return Math.atan2(rise, Math.max(horizontal, 1.0e-6));
        }
        double best = Math.toRadians(40);
        double bestErr = Double.MAX_VALUE;
        double coarse = 0.25;
        // Quarter degrees are exact in binary, so the loop runs 541 samples and reaches 75
        // exactly.
        for (double deg = -60; deg <= 75; deg += coarse) {
            double pitch = Math.toRadians(deg);
            double y = heightAt(speed, gravity, pitch, horizontal);
            if (Double.isNaN(y)) {
                continue;
            }
            double err = Math.abs(y - rise);
            // A pitch must improve by more than 1e-9, so ties keep the lower pitch.
            if (err < bestErr - 1.0e-9) {
                bestErr = err;
                best = pitch;
            }
            if (err < 0.1) {
                return pitch; // close enough: the lowest pitch that fits
            }
        }
        // nothing came within a block: fall back to 40 degrees
        return bestErr < 1.0 ? best : Math.toRadians(40);
    }

    /**
     * The lob's full launch velocity: horizontal along the bearing, pitched
     * by {@link #lobPitch}, scaled to {@code speed}.
     */
    public static Vec lobVelocity(double dx, double dz, double rise, double speed, double gravity) {
        double horizontal = Math.sqrt(dx*dx + dz*dz);
        double pitch = lobPitch(speed, gravity, horizontal, rise);
        // A target straight above or below gets a +z bearing.
        double ux = horizontal < 1.0e-6 ? 0 : dx/horizontal;
        double uz = horizontal < 1.0e-6 ? 1 : dz/horizontal;
        // The vector's length equals speed, since the bearing is a unit vector and cos² + sin² =
        // 1.
        return new Vec(ux*Math.cos(pitch)*speed, Math.sin(pitch)*speed, uz*Math.cos(pitch)*speed);
    }

    private BoltMath() {
    }
}
