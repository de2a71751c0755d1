package co.elberio.PathCraft.rules;

import java.util.Locale;

/**
 * Number and name formatting for text shown to players.
 */
public final class FeedbackRules {

    private static final String MINUS = "−";

    private FeedbackRules() {}

    /**
     * Whole numbers without decimals, others with at most two and one
     * trailing zero dropped, such as 0.15 or 0.4.
     */
    public static String trim(double value) {
        // Values within 0.005 of a whole number print whole, so 2.004 reads 2.
        if (Math.abs(value - Math.rint(value)) < 0.005) {
            return Long.toString(Math.round(value));
        }
        String s = String.format(Locale.ROOT, "%.2f", value);
        // Only one trailing zero is dropped, so 0.40 reads 0.4.
        if (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /** The value trimmed, with a leading plus or minus. */
    public static String signed(double bonus) {
        String mag = trim(Math.abs(bonus));
        // This uses an ASCII hyphen, while change uses MINUS.
        return (bonus < 0 ? "-" : "+") + mag;
    }

    /** A fraction as a rounded whole percent, such as 0.028 to 3. */
    public static int percent(double fraction) {
        return (int) Math.round(fraction * 100);
    }

    /**
     * The percent change from {@code before} to {@code after}, signed;
     * "0%" when {@code before} is zero or less.
     */
    public static String change(double before, double after) {
        if (before <= 0) return "0%";
        long away = Math.round((after / before - 1) * 100);
        // A change that rounds to zero gets no sign.
        return (away < 0 ? MINUS : away > 0 ? "+" : "") + Math.abs(away) + "%";
    }

    /**
     * An id as readable words, such as {@code pathcraft:great_cleave}
     * to "Great Cleave": the namespace is dropped and each word
     * capitalized.
     */
    public static String readable(String id) {
        StringBuilder out = new StringBuilder();
        // Everything after the first colon is kept; an id without a colon is used whole, since
        // indexOf gives -1. Dots and slashes split words too, and empty pieces are skipped.
        for (String word : id.substring(id.indexOf(':') + 1).split("[_./]")) {
            if (word.isEmpty()) continue;
            out.append(out.length() > 0 ? " " : "")
               .append(Character.toUpperCase(word.charAt(0)))
               .append(word.substring(1));
        }
        return out.toString();
    }
}
