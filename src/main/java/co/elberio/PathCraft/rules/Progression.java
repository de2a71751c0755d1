package co.elberio.PathCraft.rules;

/** Base attack bonus and saving throw progressions, each a function of level
 *  named by enum. */
public final class Progression {

    public enum Bab {
        FULL, THREE_QUARTER, HALF;

        public int at(int level) {
            // Level zero or below gives 0 on every progression.
            if (level <= 0) return 0;
            return switch (this) {
                case FULL -> level;
                // Integer division floors: level 5 gives 15/4 = 3.
                case THREE_QUARTER -> (3 * level) / 4;
                case HALF -> level / 2;
            };
        }
    }

    public enum Save {
        GOOD, POOR;

        public int at(int level) {
            if (level <= 0) return 0;
            // GOOD gives 2 at level 1 and 4 at level 4. POOR gives 0 until level 3.
            return this == GOOD ? 2 + level / 2 : level / 3;
        }
    }

    /** Attack speed bonus: +0.1 for each of BAB 6, 11 and 16 reached. */
    public static double attackSpeedBonus(int bab) {
        // BAB 11 reaches two steps, for a 0.2 bonus.
        int steps = (bab >= 6 ? 1 : 0) + (bab >= 11 ? 1 : 0) + (bab >= 16 ? 1 : 0);
        return 0.1 * steps;
    }

    private Progression() {}
}
