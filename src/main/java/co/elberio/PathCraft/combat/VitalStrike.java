package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.model.CompiledCharacter;

/**
 * Vital Strike: how many times over a blow is struck, and the attack-speed change that pays for it.
 */
public final class VitalStrike {
    private VitalStrike() {}

    /** The blow's multiplier: 2 with the feat, plus one per step feature up to 4; 1 when off or without it. */
    public static int multiplier(CompiledCharacter c, boolean on) {
        if (!on || c.featuresOfType("pathcraft:vital_strike").findAny().isEmpty()) return 1;
        // Steps are capped at two: three step features still give 2 + 2 = 4.
        return 2 + (int) Math.min(2, c.featuresOfType("pathcraft:vital_strike_step").count());
    }

    /** The relative attack-speed change that slows swings by {@code multiplier}; 0 for no multiplier. */
    public static double speedChange(int multiplier) {
        // Multiplier 2 gives -0.5, so half as many swings; 4 gives -0.75.
        return multiplier <= 1 ? 0 : 1.0 / multiplier - 1.0;
    }

    public static final String KEY = "vital_strike";

}
