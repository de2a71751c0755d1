package co.elberio.PathCraft.compat.levelledworld;

/**
 * The LevelledWorld names PathCraft uses: the mod id, the attributes, the IMC
 * message ids, the persistent-data keys, the loot-function ids and the commands.
 *
 * <p>No LevelledWorld class is imported anywhere in this package. The link is IMC
 * plus these names.
 */
public final class Contract
{
    /** The contract version PathCraft speaks. */
    public static final int MAJOR = 1;

    /** LevelledWorld's mod id. */
    public static final String LEVELLEDWORLD_MOD_ID = "levelledworld";

    /** The area level attribute. */
    public static final String LEVEL_ATTRIBUTE = "levelledworld:level";

    /** The character level attribute. */
    public static final String CHARACTER_LEVEL_ATTRIBUTE = "pathcraft:character_level";

    /** PathCraft's challenge rating attribute. */
    public static final String CHALLENGE_RATING_ATTRIBUTE = "pathcraft:challenge_rating";

    /** IMC id {@code area_level}: a {@code ToIntBiFunction<ServerLevel, BlockPos>}
     *  giving the area level at a position. */
    public static final String IMC_AREA_LEVEL = "area_level";

    /** IMC id {@code area_breakdown}: a {@code BiFunction<ServerLevel, BlockPos,
     *  Map<String,Integer>>} giving the terms of the area level at a position. */
    public static final String IMC_AREA_BREAKDOWN = "area_breakdown";

    /** The contract-version IMC message id. PathCraft sends it and reads it back. */
    public static final String IMC_CONTRACT_VERSION = "contract_version";

    /** The math-provider IMC message id. PathCraft sends {@link #COMBAT_MATH_PROVIDER}
     *  on it. */
    public static final String IMC_COMBAT_MATH_PROVIDER = "combat_math_provider";

    /** Who PathCraft says computes the combat math. */
    public static final String COMBAT_MATH_PROVIDER = "pathcraft";

    /** Persistent-data key for the level. */
    public static final String PERSISTENT_LEVEL = "levelledworld:level";

    /** Persistent-data key for the per-source level ledger. */
    public static final String PERSISTENT_LEVEL_SOURCES = "levelledworld:level_sources";

    /** Persistent-data key marking PathCraft's companions. */
    public static final String PERSISTENT_COMPANION = "pathcraft:companion";

    /** The loot-function id that writes the mob's level onto the drop. */
    public static final String LOOT_MOB_LEVEL = "levelledworld:mob_level";

    /** The loot-function id that writes the area level onto the drop. */
    public static final String LOOT_AREA_LEVEL = "levelledworld:area_level";

    /** LevelledWorld's commands, named, not replicated. */
    public static final String COMMAND_AREA_LEVEL = "levelledworld arealevel";
    /**
     * These strings are only named here; PathCraft does not register these commands. Like every
     * name in this class, each must match LevelledWorld's text exactly, because a mismatch still
     * compiles and simply finds nothing.
     */
    public static final String COMMAND_MOB_LEVEL = "levelledworld moblevel";

    /** The tag for creatures that are not levelled. */
    public static final String UNLEVELLED_TAG = "levelledworld:unlevelled";

    /**
     * Constants only, so no instance is made. MAJOR must stay equal to the major LevelledWorld
     * sends, since any other value switches the whole integration off.
     */
    private Contract() {}
}
