/*
 * Turns dice strings such as 1d6 into average damage, rescales a vanilla hit so the fist average
 * stands in for one point of attack, and sizes a ki pool.
 */
package co.elberio.PathCraft.rules;

import java.util.Locale;

public final class MonkRules {

	public static double average(String dice) {
		if (dice == null) {
			return 0;
		}
		int d = dice.toLowerCase(Locale.ROOT).indexOf('d');
		// d < 1 rejects both a missing d and a d with no count before it, so d6 gives 0 like
		// unparsable numbers.
		if (d < 1) {
			return 0;
		}
		try {
			int count = Integer.parseInt(dice.substring(0, d).trim());
			int faces = Integer.parseInt(dice.substring(d + 1).trim());
			return count * (faces + 1) / 2.0;
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}

	public static double fist(String dice, double scale) {
		return average(dice) * scale;
	}

	public static double replaceFist(double vanillaDamage, double attackAttribute,
			double fist) {
		if (attackAttribute <= 0) {
			return vanillaDamage;
		}
		// Damage 4 at attribute 4 with fist 3.5 swaps the attribute's 1 for 3.5: 4 * 6.5 / 4 =
		// 6.5.
		return vanillaDamage * Math.max(0, attackAttribute - 1 + fist) / attackAttribute;
	}

	public static int ki(int classLevel, int abilityModifier, double perLevel) {
		// Never below 1; level 5 at 0.5 per level with modifier 2 gives 2 + 2 = 4.
		return Math.max(1, (int) Math.floor(classLevel * perLevel) + abilityModifier);
	}

	private MonkRules() {
	}
}
