package co.elberio.PathCraft.rules;

import java.util.Collections;
import java.util.List;

/**
 * Maximum health: a base of ten, the first level's die at its first
 * level value, each later level at its per-level value, and a quarter
 * point per level times the Constitution modifier.
 */
public final class Health {

    public static final double BASE = 10;
    public static final double CON_PER_LEVEL = 0.25;
    public static final double POINT = 0.25;

    private Health() {}

    /**
     * @param dice        the hit die of each level, level one first
     * @param conModifier the Constitution modifier
     * @throws IllegalArgumentException when there are no levels
     */
    public static double maxHealth(List<HitDie> dice, int conModifier) {
        if (dice.isEmpty()) {
            throw new IllegalArgumentException("A character has at least one level");
        }

        // For example, three D8 levels with Constitution +2 give 10 + 4 + 1.25 + 1.25 + 0.25 * 2 *
        // 3 = 18.
        double max = BASE + dice.get(0).firstLevel();

        for (int level = 1; level < dice.size(); level++) {
            max += dice.get(level).perLevel();
        }

        return max + CON_PER_LEVEL * conModifier * dice.size();
    }

    public static double maxHealth(HitDie die, int level, int conModifier) {
        // Level zero throws in maxHealth, and a negative level throws from nCopies.
        return maxHealth(Collections.nCopies(level, die), conModifier);
    }

    /**
     * Toughness: a quarter point per level, never below 1.5.
     */
    public static double toughness(int level) {
        return Math.max(1.5, CON_PER_LEVEL * level);
    }
}
