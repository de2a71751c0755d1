package co.elberio.PathCraft.rules;

import java.util.Locale;

/**
 * Remaining time as text, such as 9:29 or 2h 13m, rounded up to the
 * next second so it never reads 0:00 before the end.
 */
public final class DurationText {

    private DurationText() {}

    /**
     * @param ticks game ticks left; negative counts as zero
     */
    public static String format(long ticks) {
        // Adding 19 before dividing rounds up. For example, 1 tick reads 0:01 and 19,000 ticks
        // read 15:50.
        long s = Math.max(0, (ticks + 19) / 20);
        if (s >= 3600) {
            long h = s / 3600;
            long m = (s % 3600) / 60;
            // Seconds are dropped once an hour or more remains.
            return h + "h " + m + "m";
        }
        return (s / 60) + ":" + String.format(Locale.ROOT, "%02d", s % 60);
    }
}
