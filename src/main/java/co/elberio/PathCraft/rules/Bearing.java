package co.elberio.PathCraft.rules;

/**
 * A block offset as words: a compass direction across the ground and a word
 * for height. North is negative z and east is positive x, as in
 * {@code sense.Senses.compass}, whose rules these follow.
 */
public final class Bearing {

    /**
     * "north", "south-east" and so on, or "here" with no horizontal offset. A
     * part less than half the other is dropped: dx=10, dz=-3 gives "east";
     * dx=10, dz=-6 gives "north-east".
     */
    public static String compass(int dx, int dz) {
        String ns = dz == 0 || Math.abs(dz) * 2 < Math.abs(dx) ? "" : dz < 0 ? "north" : "south";
        String ew = dx == 0 || Math.abs(dx) * 2 < Math.abs(dz) ? "" : dx > 0 ? "east" : "west";
        if (ns.isEmpty() && ew.isEmpty()) {
            return "here";
        }
        return ns.isEmpty() ? ew : ew.isEmpty() ? ns : ns + "-" + ew;
    }

    /**
     * "above" or "below", or "" when the height differs by 3 blocks or less,
     * the height Senses also leaves unmentioned.
     */
    public static String vertical(int dy) {
        return Math.abs(dy) <= 3 ? "" : dy > 0 ? "above" : "below";
    }

    private Bearing() {
    }
}
