/*
 * Gives the master strike DC and effect lengths, clamping inputs so out-of-range numbers still
 * give a valid length.
 */
package co.elberio.PathCraft.rules;

public final class MasterStrikeRules {

	public static final long IMMUNITY_TICKS = 24_000L;

	public static int dc(int rogueLevel, int intelligenceModifier) {
		return 10 + rogueLevel / 2 + intelligenceModifier;
	}

	public static boolean fails(double saveFraction) {
		return saveFraction < 0.5;
	}

	public static long sleepTicks(int d4) {
		return Math.max(1, Math.min(4, d4)) * 60L * 20L;
	}

	public static long paralysisTicks(int first, int second) {
		// Each input is held to 1..6 and the sum scaled by 120 ticks, so 3 and 5 give 960.
		return (Math.max(1, Math.min(6, first)) + Math.max(1, Math.min(6, second))) * 6L * 20L;
	}

	private MasterStrikeRules() {
	}
}
