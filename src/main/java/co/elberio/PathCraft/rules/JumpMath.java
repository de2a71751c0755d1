/*
 * Steps a jump tick by tick under gravity and drag to find its peak height, and inverts that by
 * bisection to get the starting speed for a wanted height. chargedHeight blends from the
 * VANILLA_SPEED peak toward a maximum as crouch time grows.
 */
package co.elberio.PathCraft.rules;

public final class JumpMath {

	private static final double GRAVITY = 0.08;

	private static final double DRAG = 0.98;

	public static final double VANILLA_SPEED = 0.42;

	public static double apex(double speed) {
		double height = 0;
		// Each tick adds the current speed to the height, then subtracts GRAVITY and applies DRAG,
		// stopping once speed is no longer positive.
		for (double v = speed; v > 0; v = (v - GRAVITY) * DRAG) {
			height += v;
		}
		return height;
	}

	public static double speedFor(double height) {
		double low = 0;
		double high = 2.0;
		for (int i = 0; i < 40; i++) {
			double mid = (low + high) / 2.0;
			// Returning high keeps the side that reaches the height; a height beyond apex(2.0)
			// leaves high at 2.0.
			if (apex(mid) < height) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return high;
	}

	public static double chargedHeight(int crouchTicks, int minTicks,
			int fullTicks, double max) {
		if (crouchTicks < minTicks) {
			return 0;
		}
		double fraction = Math.min(
				1.0, (double) (crouchTicks - minTicks) / Math.max(1, fullTicks - minTicks));
		double normal = apex(VANILLA_SPEED);
		return normal + (max - normal) * fraction;
	}

	private JumpMath() {
	}
}
