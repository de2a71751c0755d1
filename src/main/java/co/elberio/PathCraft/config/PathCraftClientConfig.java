package co.elberio.PathCraft.config;

import co.elberio.PathCraft.rules.HudPosition;
import co.elberio.PathCraft.rules.NameplateMode;
import co.elberio.PathCraft.rules.PaletteMode;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-only configuration: the HUD, accessibility, tooltips and feedback.
 */
public final class PathCraftClientConfig
{
    /**
     * Built once, at the end of the static block below, after every value has been defined.
     */
    public static final ForgeConfigSpec SPEC;

    /** Where the readings and pointers of the senses are shown. */
    public static final ForgeConfigSpec.EnumValue<HudPosition> SENSE_POSITION;
    /**
     * Whether the pointers to the death spot and to the bed are shown. Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue DEATH_BED_POINTERS;

    /** Where the spell slots and the class resources are shown. */
    public static final ForgeConfigSpec.EnumValue<HudPosition> RESOURCE_POSITION;

    /** What other players' nameplates show of their characters. */
    public static final ForgeConfigSpec.EnumValue<NameplateMode> NAMEPLATES;

    /** The colour palette of the HUD and of the glints. */
    public static final ForgeConfigSpec.EnumValue<PaletteMode> PALETTE;

    /** Whether a spell's area is drawn while it is cast. */
    public static final ForgeConfigSpec.BooleanValue CAST_PREVIEW;

    /** Whether a creature looked at shows what Knowledge tells of it, without
     *  the Study key. */
    public static final ForgeConfigSpec.BooleanValue PASSIVE_STUDY;

    /** Whether each save shows a line on the action bar. Off by default. */
    public static final ForgeConfigSpec.BooleanValue SAVE_FEEDBACK;

    /** Whether each hit given or taken shows its breakdown in chat. Off by
     *  default. */
    public static final ForgeConfigSpec.BooleanValue COMBAT_BREAKDOWN;

    static
    {
        final ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each push opens a section in the file and must be matched by a pop before build. Values
        // defined in between belong to that section.
        b.push("hud");
        // The section and key names are what the file stores. Renaming one makes existing files
        // fall back to the default for that entry.
        SENSE_POSITION = b
            .comment("Where the readings and pointers of your senses are shown: TOP (under the experience "
                + "bar), TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, or HIDDEN. "
                + "The glints in the world stay.")
            .defineEnum("sensePosition", HudPosition.TOP);
        DEATH_BED_POINTERS = b
            .comment("Whether the pointers to where you died and to your bed (Survival 15) are shown. Off by "
                + "default, since most map mods show both (D204).")
            .define("deathAndBedPointers", false);
        RESOURCE_POSITION = b
            .comment("Where the spell slots and the class resources (rage, ki, channel energy and the rest) are "
                + "shown: TOP (under the experience bar), TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, or "
                + "HIDDEN.")
            .defineEnum("resourcePosition", HudPosition.BOTTOM_RIGHT);
        NAMEPLATES = b
            .comment("What other players' nameplates show of their characters: ICON_AND_LEVEL (the icon of "
                + "the class they have most levels in, and their level), LEVEL, or OFF.")
            .defineEnum("nameplates", NameplateMode.ICON_AND_LEVEL);
        CAST_PREVIEW = b
            .comment("Draws the area of a spell (a burst, a cone, a line) where it will act, while you cast "
                + "it. The cast bar stays.")
            .define("castPreview", true);
        b.pop();

        b.push("accessibility");
        PALETTE = b
            .comment("The colours of the HUD and of what your senses make glint: STANDARD, or COLOUR_BLIND "
                + "(blue, yellow, orange and vermillion, which stay apart for protanopia, deuteranopia and "
                + "tritanopia). Nothing is shown by colour alone.")
            .defineEnum("palette", PaletteMode.STANDARD);
        b.pop();

        b.push("tooltips");
        PASSIVE_STUDY = b
            .comment("With Jade or WTHIT installed, a creature you look at shows what your Knowledge would "
                + "tell you of it, without the Study key (docs/DESIGN.md section 7.4). Off: only a creature "
                + "you have studied shows it.")
            .define("passiveStudy", true);
        b.pop();

        b.push("feedback");
        // Stored under the key "saves" in the feedback section, not under the field's name.
        SAVE_FEEDBACK = b
            .comment("A line on the action bar for each save you make against an effect, a hazard or a spell "
                + "(\"Poison: Fort +3 vs DC 14 -> 50%, duration -25%\"). Off keeps the game quiet.")
            .define("saves", false);
        COMBAT_BREAKDOWN = b
            .comment("Two lines of chat for each hit you give or take: the chance to land and the steps of "
                + "the damage (the pipeline of docs/DESIGN.md section 9.3). For learning the numbers, not "
                + "for play.")
            .define("combatBreakdown", false);
        b.pop();
        // Built last, so every value defined above is part of the spec. A value defined after this
        // line would not be.
        SPEC = b.build();
    }

    private PathCraftClientConfig() {}
}
