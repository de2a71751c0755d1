package co.elberio.PathCraft.rules;

/** Respec cost functions. */
public final class RespecRules {

    /** XP of the character's current level band: the XP between the previous
     *  level and the current one; zero at level 1. */
    public static long levelCost(long xp, int levelCap) {
        int level = Experience.levelForXp(xp, levelCap);
        // Level 1 has no lower band, so the cost is zero there.
        return level <= 1 ? 0 : Experience.xpForLevel(level) - Experience.xpForLevel(level - 1);
    }

    /** XP left after paying {@link #levelCost}. */
    public static long afterLevelCost(long xp, int levelCap) {
        return xp - levelCost(xp, levelCap);
    }

    private RespecRules() {}
}
