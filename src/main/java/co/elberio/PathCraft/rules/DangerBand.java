package co.elberio.PathCraft.rules;

/**
 * The danger icon and colour for a mob, by its level against the
 * viewer's: grey far below, green below, white at or near, then
 * yellow, orange and red one to three above, and a skull beyond.
 */
public enum DangerBand {
    /**
     * The colours here are the standard palette; HudColour.danger swaps them for colour-blind
     * players.
     */
    GREY("▽", 0xAAAAAA),
    GREEN("●", 0x55FF55),
    WHITE("○", 0xFFFFFF),
    YELLOW("▲", 0xFFFF55),
    ORANGE("▲▲", 0xFFAA00),
    RED("▲▲▲", 0xFF5555),
    SKULL("☠", 0xFF55FF);

    private final String icon;
    private final int rgb;
    DangerBand(String icon, int rgb) {
        this.icon = icon;
        this.rgb = rgb;
    }

    /** The band for a level relative to the viewer's level. */
    public static DangerBand of(int level, int viewerLevel) {
        int delta = level - viewerLevel;
        // For example, one level below the viewer is white, two below is green and ten below is
        // grey. Four or more above is a skull.
        return delta <= -10 ? GREY
                : delta <= -2 ? GREEN
                : delta <= 0 ? WHITE
                : switch (delta) {
                    case 1 -> YELLOW;
                    case 2 -> ORANGE;
                    case 3 -> RED;
                    default -> SKULL;
                };
    }

    public String icon() {
        return icon;
    }

    public int rgb() {
        return rgb;
    }
}
