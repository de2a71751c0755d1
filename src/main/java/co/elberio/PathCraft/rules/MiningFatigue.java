/*
 * Gives the speed-up from removing some fatigue levels, as a ratio of per-level 0.3 factors capped
 * at four levels.
 */
package co.elberio.PathCraft.rules;

public final class MiningFatigue {

	private static double factor(int levels) {
		return Math.pow(0.3, Math.min(Math.max(0, levels), 4));
	}

	public static double relief(int amplifier, int lessened) {
		if (amplifier < 0 || lessened <= 0) {
			return 1.0;
		}
		int levels = amplifier + 1;
		// Amplifier 2 means 3 levels; removing 1 gives 0.09 / 0.027, about 3.33.
		return factor(levels - lessened) / factor(levels);
	}

	private MiningFatigue() {
	}
}
