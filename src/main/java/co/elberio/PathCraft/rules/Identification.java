/*
 * Sets a difficulty from an effective CR and turns a bonus into a count of facts revealed.
 */
package co.elberio.PathCraft.rules;

public final class Identification {

	public static final int STEP = 5;

	public static final int MAX_FACTS = 5;

	public static int dc(double effectiveCr) {
		int cr = effectiveCr < 1.0 ? 0 : (int) Math.floor(effectiveCr);
		return 10 + cr;
	}

	public static int facts(double bonus, int dc) {
		// Bonus 7 against DC 12 leaves over at 5, which gives one fact; any CR below 1 gives DC
		// 10.
		double over = bonus + 10.0 - dc;
		if (over < 0) {
			return -1;
		}
		return Math.min(MAX_FACTS, (int) Math.floor(over / STEP));
	}

	private Identification() {
	}
}
