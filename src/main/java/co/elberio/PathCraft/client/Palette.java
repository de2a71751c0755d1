package co.elberio.PathCraft.client;

import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.rules.DangerBand;
import co.elberio.PathCraft.rules.HudColour;
import co.elberio.PathCraft.rules.PaletteMode;
import co.elberio.PathCraft.rules.ResourceRules;
import co.elberio.PathCraft.sense.SenseData;

/**
 * Turns HUD colours into packed pixels in the palette the client has
 * configured. The decisions about what a colour says are
 * {@link co.elberio.PathCraft.rules}'s.
 */
final class Palette {

    static PaletteMode mode() {
        return PathCraftClientConfig.PALETTE.get();
    }

    static int of(HudColour colour) {
        // Alpha is forced to 0xFF, so the pixel is opaque whatever rgb returns in its low 24 bits.
        return 0xFF000000 | colour.rgb(mode());
    }

    static int of(ResourceRules.Fill fill) {
        // An exhaustive switch, so a new Fill constant won't compile until it is mapped here.
        return of(switch (fill) {
            case FULL -> HudColour.FULL;
            case SOME -> HudColour.SOME;
            case LOW -> HudColour.LOW;
            case EMPTY -> HudColour.EMPTY;
        });
    }

    static int of(DangerBand band) {
        return 0xFF000000 | HudColour.danger(band, mode());
    }

    /** The sense colour as red, green and blue floats. */
    static float[] sense(int kind) {
        int rgb = senseColour(kind).rgb(mode());
        // Example: 0x3366FF gives 0.2, 0.4 and 1.0.
        return new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f};
    }

    private static HudColour senseColour(int kind) {
        // Ore, infested, suspicious and spawner marks have their own colour. Any other kind, negative ones included, gets
        // SENSE_MAGIC.
        return switch (kind) {
            case SenseData.ORE -> HudColour.SENSE_ORE;
            case SenseData.INFESTED -> HudColour.SENSE_INFESTED;
            case SenseData.SUSPICIOUS -> HudColour.SENSE_SUSPICIOUS;
            case SenseData.SPAWNER -> HudColour.SENSE_SPAWNER;
            default -> HudColour.SENSE_MAGIC;
        };
    }

    private Palette() {}
}
