/*
 * Each HUD element keeps two packed RGB values, and a palette mode picks between them: the
 * colour-blind value is used only for COLOUR_BLIND, the standard one for every other mode. Danger
 * bands follow the same rule, with their own colour as the standard value.
 */
package co.elberio.PathCraft.rules;

/**
 * HUD colours, each with a standard value and a colour-blind value.
 */
public enum HudColour {
    FULL(0x6AB04C, 0x0072B2),
    SOME(0xD8C060, 0x56B4E9),
    LOW(0xE08840, 0xF0E442),
    EMPTY(0xD05050, 0xD55E00),
    ACTIVE(0xFFD040, 0xE69F00),
    /**
     * TEXT and SPENT hold the same value in both modes, so switching palettes leaves them
     * unchanged.
     */
    TEXT(0xE0E0E0, 0xE0E0E0),
    SPENT(0x606060, 0x606060),

    BUFF(0x9AD0F5, 0x56B4E9),
    BUFF_ENDING(0xFFB347, 0xF0E442),
    SENSE_ORE(0xFFD933, 0xF0E442),
    SENSE_INFESTED(0xFF4D4D, 0xD55E00),
    SENSE_SUSPICIOUS(0xE6BF73, 0xCC79A7),
    SENSE_SPAWNER(0xB34DFF, 0x0072B2),
    SENSE_MAGIC(0x4DE6FF, 0x56B4E9);

    private final int standard;

    private final int colourBlind;

    HudColour(int standard, int colourBlind) {
        this.standard = standard;
        this.colourBlind = colourBlind;
    }

    /**
     * A null mode is not COLOUR_BLIND, so it yields the standard value.
     */
    public int rgb(PaletteMode mode) {
        return mode == PaletteMode.COLOUR_BLIND ? colourBlind : standard;
    }

    /**
     * The colour of a danger band; the band's own colour unless the
     * palette is colour-blind.
     */
    public static int danger(DangerBand band, PaletteMode mode) {
        if (mode != PaletteMode.COLOUR_BLIND) return band.rgb();
        // With no default branch, this switch must name every DangerBand constant, so a new band
        // needs a case here before the code compiles.
        return switch (band) {
            case GREY -> 0xAAAAAA;
            case GREEN -> 0x56B4E9;
            case WHITE -> 0xFFFFFF;
            case YELLOW -> 0xF0E442;
            case ORANGE -> 0xE69F00;
            case RED -> 0xD55E00;
            case SKULL -> 0xCC79A7;
        };
    }
}
