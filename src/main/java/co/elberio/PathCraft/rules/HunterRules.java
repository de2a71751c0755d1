/*
 * Holds quarry and master-hunter constants plus two formulas: a clamped share of a bonus and a
 * difficulty number.
 */
package co.elberio.PathCraft.rules;

public final class HunterRules {

	public static final double QUARRY_ATTACK = 2.0;

	public static final long QUARRY_TICKS = 24_000L;

	public static final long MASTER_HUNTER_IMMUNITY_TICKS = 24_000L;

	public static double shared(double rangerBonus, double share) {
		// A negative bonus counts as zero and share is held to 0..1, so bonus 4 at share 1.5 gives
		// 4.
		return Math.max(0, rangerBonus) * Math.max(0, Math.min(1, share));
	}

	public static int masterHunterDc(int rangerLevel, int wisdomModifier) {
		return 10 + rangerLevel / 2 + wisdomModifier;
	}

	private HunterRules() {
	}
}
