package co.elberio.PathCraft.rules;

import java.util.UUID;

/**
 * Rules of attunement and travel: cycling a choice, where an arrival lands,
 * who comes along, how many places a caster may keep, and what a place may be
 * called.
 */
public final class TravelRules {

    /** Blocks a teleport to a place that is not the caster's own lands away from it. */
    private static final int OFF_TARGET = 100;
    /** Longest name a place may have, in characters. */
    private static final int NAME_LENGTH = 32;

    /** The index after {@code current}, wrapping to 0; a current of -1 gives 0. */
    public static int next(int current, int size) {
        return (current + 1) % size;
    }

    /**
     * An angle in radians, 0 to 2π, fixed by the traveller and the place, so
     * the same traveller going to the same place always shifts the same way.
     */
    public static double direction(UUID traveller, long key) {
        // A splitmix64 finaliser spreads nearby keys over the whole circle.
        long h = traveller.getMostSignificantBits() ^ Long.rotateLeft(traveller.getLeastSignificantBits(), 17) ^ key;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 53 bits give a fraction in [0, 1).
        return (h >>> 11) * 0x1.0p-53 * 2 * Math.PI;
    }

    /** A key for one block of one dimension. */
    public static long placeKey(String dimension, int x, int y, int z) {
        long h = dimension.hashCode();
        h = h * 31 + x;
        h = h * 31 + y;
        return h * 31 + z;
    }

    /**
     * Blocks an arrival lands from the place: none for the caster's own
     * places or an exact spell, 100 blocks for a place a party member
     * shared.
     */
    public static int arrivalOffset(boolean own, boolean exact) {
        return own || exact ? 0 : OFF_TARGET;
    }

    /** Allies carried along: one per {@code levelsPerAlly} caster levels; none when that is 0 or less. */
    public static int allies(int casterLevel, int levelsPerAlly) {
        return levelsPerAlly <= 0 ? 0 : casterLevel / levelsPerAlly;
    }

    /** Places a caster may keep attuned: one per caster level, 0 for a non-caster. */
    public static int attunementLimit(int casterLevel) {
        return casterLevel;
    }

    /**
     * The name with only letters, digits, spaces, '-', '_' and '\'' kept, runs
     * of spaces made one, trimmed and cut to 32 characters; "" when
     * nothing is left.
     */
    public static String cleanName(String raw) {
        StringBuilder name = new StringBuilder();
        for (char c : raw.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '\'') {
                name.append(c);
            } else if (Character.isWhitespace(c) && name.length() > 0 && name.charAt(name.length() - 1) != ' ') {
                name.append(' ');
            }
        }
        String cut = name.length() > NAME_LENGTH ? name.substring(0, NAME_LENGTH) : name.toString();
        return cut.trim();
    }

    /** An overworld coordinate in the Nether: divided by 8, rounded down, so -12 gives -2. */
    public static int toNether(int coordinate) {
        return Math.floorDiv(coordinate, 8);
    }

    /** A Nether coordinate in the overworld. */
    public static int toOverworld(int coordinate) {
        return coordinate * 8;
    }

    private TravelRules() {
    }
}
