package co.elberio.PathCraft.action;

/**
 * One thing a character can do from the action bar, as listed by {@link ActionList}.
 *
 * <p>{@code uses} is what is left, {@code max} what was granted; both {@code -1}
 * for an uncounted action. {@code readyAt} is the tick a cooling action becomes
 * ready and {@code cooldown} its cooldown length; both 0 when not cooling.
 */
public record CharacterAction(
        String id,
        ActionIds.Kind kind,
        String arg,
        int level,
        String classId,
        int uses,
        int max,
        boolean usable,
        boolean on,
        long readyAt,
        long cooldown
) {
    /** The {@link #uses}/{@link #max} sentinel for an uncounted action. */
    public static final int UNCOUNTED = -1;

    /**
     * The group comes from kind rather than being stored, so it always agrees with the kind.
     */
    public ActionIds.Group group() {
        return kind.group;
    }

}
