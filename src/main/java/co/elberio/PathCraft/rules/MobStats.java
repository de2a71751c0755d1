/*
 * Derives a mob's combat block from the CR table row: AC and attack add caller and calibration
 * offsets, each save takes the good or poor value by the chosen set, and spell resistance comes
 * from the CR only when enabled. CMB copies attack and CMD is 10 plus attack.
 */
package co.elberio.PathCraft.rules;

import java.util.Set;

public final class MobStats {

	public enum AttackProfile {
		HIGH, LOW
	}

	public enum Save {
		FORT, REF, WILL
	}

	public record Calibration(double acOffset, double attackOffset) {

		public static final Calibration NONE = new Calibration(0, 0);
	}

	public record Block(double effectiveCr, double ac, double attack, double touchAc,
			double cmb, double cmd, int fortitude, int reflex, int will,
			int primaryDc, int secondaryDc, int stealthDc, int spellResistance) {

		public int save(Save save) {
			return switch (save) {
			case FORT -> fortitude;
			case REF -> reflex;
			case WILL -> will;
			};
		}
	}

	public static Block derive(double effectiveCr, AttackProfile profile,
			Set<Save> goodSaves, boolean hasSpellResistance, int adjustAc, int adjustAttack,
			Calibration calibration) {
		// A fractional CR gets an interpolated row, so CR 2.5 lands between rows 2 and 3.
		MonsterStatistics.Row row = MonsterStatistics.rowForCr(effectiveCr);

		double ac = row.ac() + adjustAc + calibration.acOffset();
		int baseAttack = profile == AttackProfile.HIGH ? row.highAttack() : row.lowAttack();
		double attack = baseAttack + adjustAttack + calibration.attackOffset();

		int fort = goodSaves.contains(Save.FORT) ? row.goodSave() : row.poorSave();
		int ref = goodSaves.contains(Save.REF) ? row.goodSave() : row.poorSave();
		int will = goodSaves.contains(Save.WILL) ? row.goodSave() : row.poorSave();

		int sr = hasSpellResistance
				? SpellResistance.forCr((int) Math.round(Math.max(1, effectiveCr))) : 0;

		// Stealth DC reuses the secondary DC.
		return new Block(effectiveCr, ac, attack, ArmorClass.mobTouch(ac), attack,
				10.0 + attack, fort, ref, will, row.primaryDc(), row.secondaryDc(),
				row.secondaryDc(), sr);
	}

	public static int scaledDamageReduction(int baseAmount, double effectiveCr) {
		if (baseAmount <= 0) {
			return 0;
		}
		// Only a positive base grows: +5 from CR 11 and +5 more from CR 16, so base 5 at CR 16
		// gives 15.
		return baseAmount + (effectiveCr >= 11 ? 5 : 0) + (effectiveCr >= 16 ? 5 : 0);
	}

	private MobStats() {
	}
}
