package co.elberio.PathCraft.action;

/**
 * The 36-slot action bar, split across four pages. A slot is addressed by
 * (page, slot); the absolute bar index is {@code page * 9 + slot}.
 */
public final class ActionBar {

    /** Slots per page — the nine hotbar keys. */
    public static final int SLOTS = 9;

    /** Pages of actions. */
    public static final int PAGES = 4;

    /** The whole bar. */
    public static final int SIZE = SLOTS * PAGES;

    /** The bar index of a (page, slot) cell. */
    public static int index(int page, int slot) {
        // floorMod wraps rather than rejects out-of-range input. index(-1, 0) is 27 and index(0,
        // 10) is 1, so the result is always a valid index.
        return Math.floorMod(page, PAGES) * SLOTS + Math.floorMod(slot, SLOTS);
    }

    /** Turn the page by {@code by}, wrapping at both ends. */
    public static int turn(int page, int by) {
        // turn(0, -1) is 3 and turn(3, 1) is 0.
        return Math.floorMod(page + by, PAGES);
    }

    /** Whether {@code index} names a real slot. */
    public static boolean valid(int index) {
        return index >= 0 && index < SIZE;
    }

    private ActionBar() {}
}
