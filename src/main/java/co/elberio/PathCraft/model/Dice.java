package co.elberio.PathCraft.model;

import com.google.gson.JsonParseException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A count of a single die size plus a flat bonus.
 */
public record Dice(int count, int sides, int bonus) {

    /**
     * The whole trimmed text must match: a count, "d", the sides, then an optional sign and bonus.
     * Spaces inside, or a missing count as in "d6", fail.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\d+)d(\\d+)(?:([+-])(\\d+))?");

    /**
     * A count of zero is allowed and averages to the bonus alone. Zero sides are refused.
     */
    public Dice {
        if (count < 0 || sides < 1) {
            throw new IllegalArgumentException("dice need a count of 0 or more and at least one side");
        }
    }

    /** Parses a plain dice expression such as {@code 2d6} or {@code 3d4-1}. */
    public static Dice parse(String text) {
        Matcher m = PATTERN.matcher(text.trim());
        if (!m.matches()) {
            throw new JsonParseException("'" + text + "' is not a dice expression such as 2d6+3");
        }
        // "3d4-1" gives -1. Digits too long for an int throw NumberFormatException from parseInt
        // rather than JsonParseException.
        int bonus = m.group(3) == null ? 0
                : Integer.parseInt(m.group(4)) * (m.group(3).equals("-") ? -1 : 1);
        return new Dice(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), bonus);
    }

    /** Expected value of the roll. */
    public double average() {
        // 2d6+3 gives 2 * 7 / 2.0 + 3 = 10.0. Dividing by 2.0 keeps halves, so 1d6 gives 3.5.
        return count * (sides + 1) / 2.0 + bonus;
    }
}
