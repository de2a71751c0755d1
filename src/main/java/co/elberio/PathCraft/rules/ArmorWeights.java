package co.elberio.PathCraft.rules;

import java.util.Locale;

/**
 * Piece-aware encumbrance: none/light/medium/heavy per piece, combined by a
 * body-area weighted average. Armor check penalty, arcane spell failure and
 * enhancement are weighted by each slot's body fraction; the speed,
 * exhaustion and detection penalties follow the dominant class of the
 * chestplate and leggings.
 */
public final class ArmorWeights {
    /** Weight class. Declaration order IS severity: combined tags take the max. */
    public enum Weight {
        /**
         * combine compares classes by ordinal, so reordering these changes which class dominates.
         */
        NONE, LIGHT, MEDIUM, HEAVY;

        /** Wire/config id of this class. */
        public String id() {
            // Locale.ROOT keeps ids the same under any default locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Max-Dex raise a lightweight piece gets. */
    public static final int LIGHTWEIGHT_DEX = 2;
    /** Armor-check-penalty shaved off a lightweight piece (floored at zero). */
    public static final double LIGHTWEIGHT_CHECK_RELIEF = 3.0;
    /** Arcane-spell-failure shaved off a lightweight piece (floored at zero). */
    public static final double LIGHTWEIGHT_SPELL_FAILURE = 0.1;

    /** Cap sentinel for "no Dex cap". */
    public static final int UNCAPPED = Integer.MAX_VALUE;

    /** Body-area fraction of each slot; sums to exactly 1. */
    public static final double HELMET = 0.15;
    /**
     * The four fractions are meant to total 1, so a full set of equal pieces averages to that
     * piece's own value.
     */
    public static final double CHESTPLATE = 0.40;
    public static final double LEGGINGS = 0.30;
    public static final double BOOTS = 0.15;

    /**
     * One worn piece: its class and max-Dex, its armor check penalty and
     * arcane spell failure, and its enhancement bonus.
     */
    public record Piece(Weight weight, int maxDex, double armorCheckPenalty,
                        double arcaneSpellFailure, int enhancement) {
        public Piece(Weight weight, int maxDex, double armorCheckPenalty, double arcaneSpellFailure) {
            this(weight, maxDex, armorCheckPenalty, arcaneSpellFailure, 0);
        }

        /** This piece with its enhancement bonus set. */
        public Piece enhanced(int level) {
            return new Piece(weight, maxDex, armorCheckPenalty, arcaneSpellFailure, level);
        }

        /**
         * This piece made lightweight: one step down the weight class, a
         * higher max-Dex (uncapped stays uncapped), and a shave off armor
         * check penalty and spell failure.
         */
        public Piece lightweight() {
            // LIGHT and NONE stay as they are.
            var lighter = weight == Weight.HEAVY ? Weight.MEDIUM
                    : weight == Weight.MEDIUM ? Weight.LIGHT : weight;
            // Adding to the sentinel would overflow to a negative cap.
            int cap = maxDex == UNCAPPED ? UNCAPPED : maxDex + LIGHTWEIGHT_DEX;
            // A penalty of 2 becomes 0, not -1; a failure of 0.05 becomes 0.
            return new Piece(lighter, cap, Math.max(0, armorCheckPenalty - LIGHTWEIGHT_CHECK_RELIEF),
                    Math.max(0, arcaneSpellFailure - LIGHTWEIGHT_SPELL_FAILURE), enhancement);
        }
    }

    /**
     * The class-dependent penalties, carried per class so a server applies
     * its configured numbers; {@link #DEFAULT} is medium +0.05/+0.10/+0.10,
     * heavy +0.10/+0.20/+0.20.
     */
    public record Penalties(double mediumSpeed, double heavySpeed,
                            double mediumExhaustion, double heavyExhaustion,
                            double mediumDetection, double heavyDetection) {
        public static final Penalties DEFAULT = new Penalties(
                0.05D, 0.10D, 0.10D, 0.20D, 0.10D, 0.20D);

        double speed(Weight w) {
            // NONE and LIGHT carry no penalty in all three lookups.
            return w == Weight.HEAVY ? heavySpeed : w == Weight.MEDIUM ? mediumSpeed : 0.0D;
        }

        double exhaustion(Weight w) {
            return w == Weight.HEAVY ? heavyExhaustion : w == Weight.MEDIUM ? mediumExhaustion : 0.0D;
        }

        double detection(Weight w) {
            return w == Weight.HEAVY ? heavyDetection : w == Weight.MEDIUM ? mediumDetection : 0.0D;
        }
    }

    /**
     * Per-slot max-Dex caps; {@link #UNCAPPED} where a slot sets no cap.
     */
    public record DexCaps(int helmet, int chestplate, int leggings, int boots) {
        public static final DexCaps NONE = new DexCaps(UNCAPPED, UNCAPPED, UNCAPPED, UNCAPPED);

        /** All four slots under one Dex cap. */
        public static DexCaps uniform(int cap) {
            return new DexCaps(cap, cap, cap, cap);
        }

        /** Every cap raised by {@code by}; uncapped slots stay uncapped. */
        public DexCaps plus(int by) {
            return new DexCaps(raise(helmet, by), raise(chestplate, by),
                    raise(leggings, by), raise(boots, by));
        }

        private static int raise(int cap, int by) {
            // Skipping the sentinel avoids an int overflow.
            return cap == UNCAPPED ? UNCAPPED : cap + by;
        }

        /**
         * True as soon as any single slot sets a cap.
         */
        public boolean capped() {
            return helmet != UNCAPPED || chestplate != UNCAPPED
                    || leggings != UNCAPPED || boots != UNCAPPED;
        }

        /**
         * The Dex bonus to AC: each slot contributes its area share of the
         * Dex bonus, clamped by its cap, rounded down once.
         */
        public int bonus(int dexBonus) {
            int[] caps = {helmet, chestplate, leggings, boots};
            double[] weights = {HELMET, CHESTPLATE, LEGGINGS, BOOTS};
            double sum = 0;
            for (int i = 0; i < caps.length; ++i) {
                double gross = dexBonus * weights[i];
                // Dex 5, chestplate cap 1, others uncapped: 0.75 + min(2.0, 0.4) + 1.5 + 0.75 =
                // 3.4, which floors to 3.
                sum += caps[i] == UNCAPPED ? gross : Math.min(gross, caps[i] * weights[i]);
            }
            // The epsilon keeps a sum that should be whole, such as Dex 4 uncapped giving 4.0,
            // from flooring one short after floating-point error.
            return (int) Math.floor(sum + 1.0e-9);
        }
    }

    /**
     * The combined wearer effects: the dominant class, the per-slot caps,
     * the weighted armor check penalty and spell failure, the class
     * penalties, and the area-weighted enhancement bonus (floored).
     */
    public record Result(Weight weight, DexCaps dexCaps, double armorCheckPenalty,
                         double arcaneSpellFailure, double speedPenalty,
                         double exhaustionPenalty, double detectionPenalty, int enhancementAc) {
        public static final Result NONE = new Result(
                Weight.NONE, DexCaps.NONE, 0, 0, 0, 0, 0, 0);

        public Result(Weight weight, DexCaps dexCaps, double armorCheckPenalty,
                      double arcaneSpellFailure, double speedPenalty,
                      double exhaustionPenalty, double detectionPenalty) {
            this(weight, dexCaps, armorCheckPenalty, arcaneSpellFailure, speedPenalty,
                    exhaustionPenalty, detectionPenalty, 0);
        }

        /** Whether the wearer is in no armor or light armor. */
        public boolean lightOrNone() {
            return weight == Weight.NONE || weight == Weight.LIGHT;
        }
    }

    /**
     * Combine the four worn pieces (nulls are empty slots): armor check
     * penalty and spell failure are the area-weighted sums of the worn
     * pieces, and the dominant class is the severest of the chestplate and
     * leggings, so a helmet or boots never make the body heavy.
     */
    public static Result combine(Piece helmet, Piece chestplate, Piece leggings,
                                 Piece boots, Penalties penalties) {
        // With no pieces at all, the result is Result.NONE directly: NONE weight, no caps, no
        // penalties.
        if (helmet == null && chestplate == null && leggings == null && boots == null) {
            return Result.NONE;
        }
        Piece[] pieces = {helmet, chestplate, leggings, boots};
        double[] weights = {HELMET, CHESTPLATE, LEGGINGS, BOOTS};
        double armorCheckPenalty = 0;
        double arcaneSpellFailure = 0;
        double enhancement = 0;
        for (int i = 0; i < pieces.length; ++i) {
            Piece piece = pieces[i];
            if (piece == null) {
                continue;
            }
            // Empty slots add nothing, so the sum is not re-averaged over worn pieces. A lone
            // chestplate with penalty 5 gives 2.0.
            armorCheckPenalty += weights[i] * piece.armorCheckPenalty();
            arcaneSpellFailure += weights[i] * piece.arcaneSpellFailure();
            enhancement += weights[i] * piece.enhancement();
        }
        var weight = Weight.NONE;
        // Helmet and boots are left out of the dominant class.
        for (var piece : new Piece[]{chestplate, leggings}) {
            if (piece != null && piece.weight().compareTo(weight) > 0) {
                weight = piece.weight();
            }
        }
        return new Result(weight,
                new DexCaps(cap(helmet), cap(chestplate), cap(leggings), cap(boots)),
                armorCheckPenalty,
                arcaneSpellFailure,
                penalties.speed(weight),
                penalties.exhaustion(weight),
                penalties.detection(weight),
                // area-weighted enhancement, floored like the Dex bonus
                (int) Math.floor(enhancement + 1.0e-9));
    }

    private static int cap(Piece piece) {
        // An empty slot sets no cap.
        return piece == null ? UNCAPPED : piece.maxDex();
    }

    private ArmorWeights() {
    }
}
