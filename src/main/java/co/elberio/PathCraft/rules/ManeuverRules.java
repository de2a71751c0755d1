/*
 * Turns a maneuver result p into effects: knockback, trip length and grapple slowness scale with
 * p, while DISARM and SUNDER either work or do not. fraction hands the contest itself to Contest.
 */
package co.elberio.PathCraft.rules;

public final class ManeuverRules {

	public static final int TRIP_TICKS = 60;

	public static final int GRAPPLE_TICKS = 40;

	public static final double BULL_RUSH_KNOCKBACK = 1.2;

	private static final double SLOWNESS_STEP = 0.15;

	public static final double SUNDER_FRACTION = 0.25;

	public enum Kind {
		BULL_RUSH("bull_rush", false), TRIP("trip", false), GRAPPLE("grapple", false),
		DISARM("disarm", true), SUNDER("sunder", true);

		private final String key;
		private final boolean binary;

		Kind(String key, boolean binary) {
			this.key = key;
			this.binary = binary;
		}

		public String key() {
			return key;
		}

		public boolean binary() {
			return binary;
		}
	}

	public static double fraction(double cmb, double cmd, Contest.Bounds bounds) {
		return Contest.fraction(cmb, cmd, bounds);
	}

	/**
	 * Scaled kinds always work and carry their strength in p; only binary kinds depend on
	 * Contest.succeedsBinary.
	 */
	public static boolean works(Kind kind, double p) {
		return !kind.binary() || Contest.succeedsBinary(p);
	}

	public static double knockback(double p) {
		return BULL_RUSH_KNOCKBACK * p;
	}

	public static int tripTicks(double p) {
		// p 0.5 gives 30 ticks.
		return (int) Math.round(TRIP_TICKS * p);
	}

	public static int grappleAmplifier(double p) {
		// p is cut into SLOWNESS_STEP slices less one and held to 0..6, so p 0.6 gives 4 - 1 = 3.
		return Math.max(0, Math.min(6, (int) Math.round(p / SLOWNESS_STEP) - 1));
	}

	private ManeuverRules() {
	}
}
