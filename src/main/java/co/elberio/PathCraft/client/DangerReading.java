package co.elberio.PathCraft.client;

/** The latest danger kind and level reported by the server. */
public final class DangerReading {

    private static volatile int kind;
    private static volatile int level;

    /**
     * The two fields are written separately, so a reader may see the new kind with the old level.
     */
    public static void update(int newKind, int newLevel) {
        kind = newKind;
        level = newLevel;
    }

    public static int kind() { return kind; }
    public static int level() { return level; }

    private DangerReading() {}
}
