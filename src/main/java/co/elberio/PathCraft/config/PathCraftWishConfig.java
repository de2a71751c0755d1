package co.elberio.PathCraft.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The free wish. The player types a wish, a model writes the commands it
 * means, and a second call asks the model whether those commands could harm
 * the server. What passes both, and the mod's fixed rules, runs as the
 * player and costs experience levels.
 *
 * <p>Off by default. The limits of size and reach are configuration and can
 * be turned off; what keeps the server safe has no setting.
 */
public final class PathCraftWishConfig {

    /**
     * Holds every value defined in the static block below, under the section "wish"; a value
     * defined after build() would not be part of it.
     */
    public static final ForgeConfigSpec SPEC;

    /** Whether free wishes are allowed at all. */
    public static final ForgeConfigSpec.BooleanValue ENABLED;

    /** Where the two calls go. Any OpenAI-compatible chat endpoint. */
    public static final ForgeConfigSpec.ConfigValue<String> ENDPOINT;

    /** Its key, if it wants one, sent as a bearer token. Empty: none sent. */
    public static final ForgeConfigSpec.ConfigValue<String> API_KEY;

    /** The model both calls ask for. */
    public static final ForgeConfigSpec.ConfigValue<String> MODEL;

    /**
     * How hard a model that thinks before it answers is asked to think.
     * Empty: the parameter is left out, for a service that does not know it.
     */
    public static final ForgeConfigSpec.ConfigValue<String> REASONING;

    /**
     * Seconds each of the two calls may take, from 5 to 300, default 90.
     */
    public static final ForgeConfigSpec.IntValue TIMEOUT;

    /** What a granted wish costs, in experience levels. */
    public static final ForgeConfigSpec.IntValue COST_LEVELS;

    /** Seconds between wishes, per player. */
    public static final ForgeConfigSpec.IntValue COOLDOWN_SECONDS;

    /**
     * LIMITS OF SIZE AND REACH. Each of these is turned off by 0: then the
     * wish is held to what the game itself allows, and no more. What keeps
     * the server safe (the commands that are never run, who a command may
     * name, what carries a command of its own) has no number and cannot be
     * turned off. Most commands one wish may run.
     */
    public static final ForgeConfigSpec.IntValue MAX_COMMANDS;
    /** Longest one command may be, in characters. 0: no limit. */
    public static final ForgeConfigSpec.IntValue MAX_COMMAND_LENGTH;
    /** How many execute commands may run inside one another (execute ... run execute ... run ...), the nearest a wish comes to a recursive command. 0: no limit. */
    public static final ForgeConfigSpec.IntValue MAX_NESTING;
    /** Most blocks one fill or clone may change. 0: no limit (the game's own limit, the gamerule commandModificationBlockLimit, still holds). */
    public static final ForgeConfigSpec.IntValue MAX_BLOCKS;
    /** How far from the caster, in blocks, a command may place blocks or things. 0: no limit. */
    public static final ForgeConfigSpec.DoubleValue MAX_RANGE;
    /** Longest an effect given by a wish may last, in seconds; no effect without an end is allowed. 0: no limit, and an effect may have no end. */
    public static final ForgeConfigSpec.IntValue MAX_EFFECT_SECONDS;
    /** Most of one item a wish may give at once. 0: no limit. */
    public static final ForgeConfigSpec.IntValue MAX_GIVE;
    /** The largest number a particle command may have in it (its count). 0: no limit. */
    public static final ForgeConfigSpec.IntValue MAX_PARTICLES;

    /**
     * Whether setblock, fill, clone and summon may be run once for each of
     * many creatures or places (execute as @e[...] run summon ...), which is
     * how a flood of things is made. Off by default.
     */
    public static final ForgeConfigSpec.BooleanValue REPEATED_PLACING;

    /**
     * Whether the model is told which other mods are installed, with the
     * ids of a few of their items and creatures, so that a wish can use
     * them. Off keeps the list of mods from the service.
     */
    public static final ForgeConfigSpec.BooleanValue SHARE_MODS;

    /**
     * Whether a wish may name other players (@a, @p, @r, a name, @e without a
     * type). Off keeps every wish to the caster and the creatures.
     */
    public static final ForgeConfigSpec.BooleanValue OTHER_PLAYERS;

    /** More commands a wish may never run, besides the ones the mod blocks for good. Without the slash, lower case. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXTRA_BLOCKED;

    static {
        // Everything between push and pop lands in the "wish" section, so the keys read
        // wish.freeWishes, wish.endpoint and so on; push and pop must stay paired.
        final ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("wish");

        // Off by default, so nothing is sent to the endpoint until this is turned on.
        ENABLED = b.comment(
                "Whether a caster of Wish or Miracle may type any wish they like (DESIGN 10.12, D209). Off: only the harmless wishes of the menu (copy a spell, restoration) work, and nothing leaves the server.",
                "On: the wish, with a description of where the caster is and what is around them (their place, health, items, creatures and ores nearby; never a name, address or id), is sent to the model at 'endpoint', which writes commands; a second call asks the model whether those commands could harm the SERVER; and only if both agree, and every command passes the fixed rules of the mod (no /op, /stop, /ban, /gamerule and so on; DESIGN 10.12), are they run as the caster at permission level 2.",
                "Read DESIGN 10.12 before turning this on: the model is not trusted with anything, but what a wish may do to the WORLD is powerful on purpose."
        ).define("freeWishes", false);

        // Only the type is checked here; the rule of https, or http to this machine, is not
        // enforced by this definition.
        ENDPOINT = b.comment(
                "The chat-completions address of an OpenAI-compatible service (Pollinations by default). Must be https, or http to this machine.",
                "Pollinations now asks for a key: get one at https://enter.pollinations.ai/keys and put it in 'apiKey'. Its older address https://text.pollinations.ai/openai (model openai-fast) answered without one when this was tried, but it is marked legacy, has a small model and a small allowance, and may go."
        ).define("endpoint", "https://gen.pollinations.ai/v1/chat/completions");

        // The empty default means no key is sent.
        API_KEY = b.comment(
                "The service's key, sent as a bearer token, or empty for none. Stored here in plain text, and never sent to players or to anywhere but the endpoint."
        ).define("apiKey", "");

        MODEL = b.comment(
                "The model to ask, as the service names it."
        ).define("model", "openai/gpt-5.4-nano");

        // Any string is accepted here, not just low, medium or high; empty leaves the parameter
        // out.
        REASONING = b.comment(
                "How hard a model that thinks before it answers is asked to think: low, medium or high, or empty to leave it out (a service that does not know the setting may refuse a request that has it)."
        ).define("reasoningEffort", "low");

        TIMEOUT = b.comment(
                "Seconds to wait for each of the two calls before the wish does not come (and is not lost). A model that thinks before it answers can take a minute, and the service sends nothing until it has."
        ).defineInRange("timeoutSeconds", 90, 5, 300);

        COST_LEVELS = b.comment(
                "Experience levels a free wish costs when it is granted. A wish that is refused or does not come costs none."
        ).defineInRange("costLevels", 10, 0, 100);

        COOLDOWN_SECONDS = b.comment(
                "Seconds before the same player may make another free wish."
        ).defineInRange("cooldownSeconds", 600, 0, 86_400);

        // Range 0 to 500, where 0 turns the limit off rather than forbidding every command.
        MAX_COMMANDS = b.comment(
                "LIMITS OF SIZE AND REACH. Each of these is turned off by 0: then the wish is held to what the game itself allows, and no more. What keeps the server safe (the commands that are never run,",
                "who a command may name, what carries a command of its own) has no number and cannot be turned off. Most commands one wish may run."
        ).defineInRange("maxCommands", 10, 0, 500);

        MAX_COMMAND_LENGTH = b.comment(
                "Longest one command may be, in characters. 0: no limit."
        ).defineInRange("maxCommandLength", 600, 0, 1_000_000);

        MAX_NESTING = b.comment(
                "How many execute commands may run inside one another (execute ... run execute ... run ...), the nearest a wish comes to a recursive command. 0: no limit."
        ).defineInRange("maxNesting", 4, 0, 1_000);

        // The default of 32,768 blocks allows, for example, one fill of 32 × 32 × 32.
        MAX_BLOCKS = b.comment(
                "Most blocks one fill or clone may change. 0: no limit (the game's own limit, the gamerule commandModificationBlockLimit, still holds)."
        ).defineInRange("maxBlocks", 32_768, 0, Integer.MAX_VALUE);

        // A double, unlike the other limits; 0.0 turns it off, and the default keeps placing
        // within 96 blocks of the caster.
        MAX_RANGE = b.comment(
                "How far from the caster, in blocks, a command may place blocks or things. 0: no limit."
        ).defineInRange("maxRange", 96.0D, 0.0D, 30_000_000.0D);

        // Measured in seconds, not ticks; 0 also lets an effect have no end.
        MAX_EFFECT_SECONDS = b.comment(
                "Longest an effect given by a wish may last, in seconds; no effect without an end is allowed. 0: no limit, and an effect may have no end."
        ).defineInRange("maxEffectSeconds", 3600, 0, Integer.MAX_VALUE);

        MAX_GIVE = b.comment(
                "Most of one item a wish may give at once. 0: no limit."
        ).defineInRange("maxGive", 2_304, 0, Integer.MAX_VALUE);

        MAX_PARTICLES = b.comment(
                "The largest number a particle command may have in it (its count). 0: no limit."
        ).defineInRange("maxParticles", 5_000, 0, Integer.MAX_VALUE);

        // Off by default, so one command cannot place once per each of many targets.
        REPEATED_PLACING = b.comment(
                "Whether setblock, fill, clone and summon may be run once for each of many creatures or places (execute as @e[...] run summon ...), which is how a flood of things is made. Off by default."
        ).define("allowRepeatedPlacing", false);

        // Unlike the other switches of reach, this one is on by default: once free wishes are
        // enabled, the list of mods goes to the service unless this is turned off.
        SHARE_MODS = b.comment(
                "Whether the model is told which other mods are installed, with the ids of a few of their items and creatures, so that a wish can use them. Off keeps the list of mods from the service."
        ).define("tellModsInstalled", true);

        // Off by default, so a wish reaches only the caster and the creatures.
        OTHER_PLAYERS = b.comment(
                "Whether a wish may name other players (@a, @p, @r, a name, @e without a type). Off keeps every wish to the caster and the creatures."
        ).define("reachOtherPlayers", false);

        // Each entry is only checked to be a string; lower case and the missing slash are not
        // enforced here.
        EXTRA_BLOCKED = b.comment(
                "More commands a wish may never run, besides the ones the mod blocks for good. Without the slash, lower case."
        ).defineListAllowEmpty("extraBlockedCommands", List.of(), o -> o instanceof String);

        b.pop();
        SPEC = b.build();
    }

    /**
     * Holds only static values; never made.
     */
    private PathCraftWishConfig() {}
}
