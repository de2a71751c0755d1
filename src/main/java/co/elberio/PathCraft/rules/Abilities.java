package co.elberio.PathCraft.rules;

/**
 * Ability-score arithmetic.
 */
public final class Abilities {
    /** The standard ability modifier: {@code floor((score - 10) / 2)}. */
    public static int modifier(int score) {
        // floorDiv rounds toward negative infinity, so a score of 9 gives -1 rather than 0.
        return Math.floorDiv(score - 10, 2);
    }

    private Abilities() {
    }
}
