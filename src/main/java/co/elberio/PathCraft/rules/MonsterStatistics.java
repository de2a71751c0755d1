/*
 * Looks up per-CR monster numbers from a fixed table, blending between whole CRs and extending
 * past the last row by a flat bonus. rowForCr picks the case, and row builds a Row from one table
 * entry plus that bonus while reporting the CR asked for rather than the table's own.
 */
package co.elberio.PathCraft.rules;

public final class MonsterStatistics {

	public record Row(double cr, int ac, int highAttack, int lowAttack,
			int goodSave, int poorSave, int primaryDc, int secondaryDc) {
	}

	/**
	 * Columns follow Row: CR, AC, high and low attack, good and poor save, primary and secondary
	 * DC; the index equals the CR, and index 0 serves CRs below 1.
	 */
	private static final int[][] TABLE = {
			{ 1, 11, 1, 0, 3, 0, 11, 8 }, { 1, 12, 2, 1, 4, 1, 12, 9 },
			{ 2, 14, 4, 3, 5, 1, 13, 9 }, { 3, 15, 6, 4, 6, 2, 14, 10 },
			{ 4, 17, 8, 6, 7, 3, 15, 10 }, { 5, 18, 10, 7, 8, 4, 15, 11 },
			{ 6, 19, 12, 8, 9, 5, 16, 11 }, { 7, 20, 13, 10, 10, 6, 17, 12 },
			{ 8, 21, 15, 11, 11, 7, 18, 12 }, { 9, 23, 17, 12, 12, 8, 18, 13 },
			{ 10, 24, 18, 13, 13, 9, 19, 13 }, { 11, 25, 19, 14, 14, 10, 20, 14 },
			{ 12, 27, 21, 15, 15, 11, 21, 15 }, { 13, 28, 22, 16, 16, 12, 21, 15 },
			{ 14, 29, 23, 17, 17, 12, 22, 16 }, { 15, 30, 24, 18, 18, 13, 23, 16 },
			{ 16, 31, 26, 19, 19, 14, 24, 17 }, { 17, 32, 27, 20, 20, 15, 24, 18 },
			{ 18, 33, 28, 21, 20, 16, 25, 18 }, { 19, 34, 29, 22, 21, 16, 26, 19 },
			{ 20, 36, 30, 23, 22, 17, 27, 20 }, { 21, 37, 31, 24, 23, 18, 27, 20 },
			{ 22, 39, 32, 25, 23, 18, 28, 21 }, { 23, 40, 33, 26, 24, 19, 29, 22 },
			{ 24, 42, 35, 27, 25, 20, 30, 23 }, { 25, 43, 36, 28, 26, 21, 30, 24 },
			{ 26, 44, 37, 29, 27, 22, 31, 25 }, { 27, 45, 38, 30, 28, 23, 32, 26 },
			{ 28, 46, 39, 31, 29, 24, 33, 27 }, { 29, 47, 40, 32, 30, 25, 34, 28 },
			{ 30, 48, 41, 33, 31, 26, 35, 29 },
	};

	public static final int MAX_TABLE_CR = 30;

	public static Row rowForCr(double cr) {
		// NaN and any CR below 1 use the first row and report 0.5.
		if (Double.isNaN(cr) || cr < 1) {
			return row(0, 0, 0.5);
		}
		if (cr >= MAX_TABLE_CR) {
			// Each whole CR past 30 adds one to every stat, so 32.7 gets 2 on top of row 30 and
			// reports 32.7.
			int extra = (int) Math.floor(cr - MAX_TABLE_CR);
			return row(MAX_TABLE_CR, extra, cr);
		}

		int lower = (int) Math.floor(cr);
		double t = cr - lower;
		// Whole CRs skip blending.
		if (t == 0) {
			return row(lower, 0, cr);
		}
		Row a = row(lower, 0, lower);
		Row b = row(lower + 1, 0, lower + 1);
		// Each stat is rounded from a straight blend, so CR 2.5 gives AC round(14.5) = 15 between
		// 14 and 15.
		return new Row(cr, lerp(a.ac(), b.ac(), t), lerp(a.highAttack(), b.highAttack(), t),
				lerp(a.lowAttack(), b.lowAttack(), t), lerp(a.goodSave(), b.goodSave(), t),
				lerp(a.poorSave(), b.poorSave(), t), lerp(a.primaryDc(), b.primaryDc(), t),
				lerp(a.secondaryDc(), b.secondaryDc(), t));
	}

	private static Row row(int cr, int extra, double reportedCr) {
		int[] r = cr == 0 ? TABLE[0] : TABLE[cr];
		return new Row(reportedCr, r[1] + extra, r[2] + extra, r[3] + extra,
				r[4] + extra, r[5] + extra, r[6] + extra, r[7] + extra);
	}

	private static int lerp(int a, int b, double t) {
		// Math.round sends halves upward, so 14.5 becomes 15.
		return (int) Math.round(a + (b - a) * t);
	}

	private MonsterStatistics() {
	}
}
