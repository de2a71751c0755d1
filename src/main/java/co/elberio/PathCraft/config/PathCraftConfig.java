package co.elberio.PathCraft.config;

import co.elberio.PathCraft.rules.ArmorWeights;
import co.elberio.PathCraft.rules.Contest;
import co.elberio.PathCraft.rules.Pivot;

import java.util.OptionalDouble;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The config: world rules kept out of code, and the helpers that read them.
 */
public final class PathCraftConfig {

    /**
     * Assigned last in the static block, after every value below is defined. A value defined after
     * build would not be part of the spec.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Whether this is a solo or a group game. AUTO reads whether
     * the world is open to other players.
     */
    public static final ForgeConfigSpec.EnumValue<PartyMode> PARTY_MODE;

    public static final ForgeConfigSpec.IntValue POINT_BUY;

    /**
     * The penalties for wearing medium and heavy armor.
     */
    public static final ForgeConfigSpec.DoubleValue MEDIUM_SPEED_PENALTY;
    public static final ForgeConfigSpec.DoubleValue HEAVY_SPEED_PENALTY;
    public static final ForgeConfigSpec.DoubleValue MEDIUM_EXHAUSTION_PENALTY;
    public static final ForgeConfigSpec.DoubleValue HEAVY_EXHAUSTION_PENALTY;
    public static final ForgeConfigSpec.DoubleValue MEDIUM_DETECTION_PENALTY;
    public static final ForgeConfigSpec.DoubleValue HEAVY_DETECTION_PENALTY;

    public static final ForgeConfigSpec.DoubleValue SLOT_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue FRIENDLY_FIRE;
    public static final ForgeConfigSpec.BooleanValue AIM_ASSIST;
    public static final ForgeConfigSpec.BooleanValue PROJECTILES;
    public static final ForgeConfigSpec.BooleanValue RITUALS;
    public static final ForgeConfigSpec.BooleanValue SMALL_HITBOX;

    public static final ForgeConfigSpec.IntValue MAX_SUMMONS;

    public static final ForgeConfigSpec.BooleanValue ENFORCE_CODE;

    public static final ForgeConfigSpec.BooleanValue RESPEC;

    /** What it costs to remake a character: nothing, a level of XP, or an item. */
    public static final ForgeConfigSpec.EnumValue<RespecCost> RESPEC_COST;

    /** The item a respec takes, when RESPEC_COST is ITEM (a resource id). */
    public static final ForgeConfigSpec.ConfigValue<String> RESPEC_ITEM;

    /** How many of RESPEC_ITEM a respec takes. */
    public static final ForgeConfigSpec.IntValue RESPEC_ITEM_COUNT;

    /** How long the player must stand still and undisturbed: 0 is at once. */
    public static final ForgeConfigSpec.IntValue RESPEC_SECONDS;

    /** The cost of remaking a character. */
    public enum RespecCost { LEVEL, ITEM, NONE }

    public static final ForgeConfigSpec.BooleanValue AUTO_LEVEL;
    public static final ForgeConfigSpec.IntValue LEVEL_CAP;

    public static final ForgeConfigSpec.IntValue PARITY_LEVEL;
    public static final ForgeConfigSpec.DoubleValue KILL_XP_DIVISOR;
    /** Breaking a spawner nobody placed pays this many kills of what it spawns.
        0 turns it off. */
    public static final ForgeConfigSpec.IntValue SPAWNER_XP_KILLS;
    /** Scales an advancement's XP: 0 turns it off. */
    public static final ForgeConfigSpec.DoubleValue ADVANCEMENT_XP_SCALE;

    public static final ForgeConfigSpec.DoubleValue DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue SPELL_DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue RAGE_KNOCKBACK;
    public static final ForgeConfigSpec.DoubleValue HEALING_SCALE;
    public static final ForgeConfigSpec.DoubleValue MIN_DAMAGE_FRACTION;
    public static final ForgeConfigSpec.DoubleValue MAX_DAMAGE_FRACTION;

    public static final ForgeConfigSpec.ConfigValue<String> MOB_ATTACK_OFFSET;
    public static final ForgeConfigSpec.ConfigValue<String> MOB_AC_OFFSET;
    /** Estimate numbers for a creature that no file lists. */
    public static final ForgeConfigSpec.BooleanValue ESTIMATE_UNLISTED;
    public static final ForgeConfigSpec.DoubleValue MOB_CR_SCALE;
    public static final ForgeConfigSpec.BooleanValue RANDOM_CRITS;

    /** Which rates the pivot may push below vanilla. */
    public static final ForgeConfigSpec.EnumValue<Pivot.Scope> PIVOT_SCOPE;
    public static final ForgeConfigSpec.DoubleValue PIVOT_BONUS;
    public static final ForgeConfigSpec.DoubleValue MAX_UNTRAINED_PENALTY;

    /** Whether a cleric may follow a philosophy instead of a deity. */
    public static final ForgeConfigSpec.BooleanValue ALLOW_PHILOSOPHIES;

    /** Whether PathCraft puts scrolls, potions, wands, wondrous items and enchanted
        gear into structure chests. */
    public static final ForgeConfigSpec.BooleanValue MAGIC_LOOT;
    /** Scales the chance a chest holds PathCraft loot. */
    public static final ForgeConfigSpec.DoubleValue MAGIC_LOOT_SCALE;
    /** Whether some structure chests are locked. */
    public static final ForgeConfigSpec.BooleanValue LOCKED_CONTAINERS;
    /** The share of structure chests that are locked. Village chests never are. */
    public static final ForgeConfigSpec.DoubleValue LOCKED_CHANCE;
    /** Whether a locked chest glints for a player near it. */
    public static final ForgeConfigSpec.BooleanValue LOCK_SPARKLE;
    /** Whether a village gets a Scriptorium Desk beside its bell. */
    public static final ForgeConfigSpec.BooleanValue VILLAGE_DESKS;

    /** Death's Toll: a death gives a stacking penalty that wears off with play. */
    public static final ForgeConfigSpec.BooleanValue DEATHS_TOLL;
    /** Minutes of play until one stack falls off. */
    public static final ForgeConfigSpec.IntValue TOLL_MINUTES;

    /** Whether PathCraft's vision rule runs: a race with darkvision
        or low-light vision has Night Vision where the light at their eyes is 7
        or less. Turning it off leaves vision at vanilla's darkness for every player. */
    public static final ForgeConfigSpec.BooleanValue NIGHT_VISION;

    /** Whether a new player is handed the guide book, once. On by default, a server can turn it off. */
    public static final ForgeConfigSpec.BooleanValue GUIDE_ON_FIRST_JOIN;

    /** Players in one party, at most. */
    public static final ForgeConfigSpec.IntValue PARTY_MAX_SIZE;
    /** The range, in blocks, within which party members share a kill's XP.
        -1 counts every party member who is online, in any dimension. */
    public static final ForgeConfigSpec.DoubleValue PARTY_XP_RANGE;
    /** Kill XP bonus for each distinct combat role beyond the first: 0 is none. */
    public static final ForgeConfigSpec.DoubleValue PARTY_ROLE_BONUS;
    /** How long an invitation to a party can be accepted, in seconds. */
    public static final ForgeConfigSpec.IntValue PARTY_INVITE_SECONDS;

    /**
     * The detection meter. A crouched player is noticed by a mob
     * only when that mob's meter fills.
     */
    public static final ForgeConfigSpec.BooleanValue STEALTH_METER;
    /** Seconds for a mob certain to notice to fill its meter. One that rarely
        does takes that many times longer. */
    public static final ForgeConfigSpec.DoubleValue STEALTH_FILL_SECONDS;
    /** Seconds for the meter to empty once the mob cannot see the player. */
    public static final ForgeConfigSpec.DoubleValue STEALTH_DECAY_SECONDS;

    static {
        // Each push opens a section and each pop closes it, so a value's path in the file is its
        // section plus its key, as party.maxSize. Moving a define to another push changes where it
        // is read from, and a value already saved under the old path is no longer read. Every push
        // needs its pop before the next section or build.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("world");
        PARTY_MODE = b
                .comment("AUTO is SOLO on a single-player world that is not open to LAN, and GROUP otherwise (DESIGN 14.3).")
                .defineEnum("partyMode", PartyMode.AUTO);
        b.pop();

        b.push("character");
        POINT_BUY = b
                .comment("Points to spend on the six ability scores at creation (20 is Pathfinder's high fantasy).")
                .defineInRange("pointBuy", 20, 0, 60);
        RESPEC = b
                .comment("Let a player remake their character in play (the Respec action), keeping the XP they have earned (DESIGN 4.6, D221).")
                .define("respec", true);
        RESPEC_COST = b
                .comment("What a respec costs: LEVEL takes the character's last level of XP (nothing at level 1), "
                        + "ITEM takes respecItemCount of respecItem, NONE is free.")
                .defineEnum("respecCost", RespecCost.LEVEL);
        // The validator checks only that the value is a String. A string that names no item is not
        // rejected here.
        RESPEC_ITEM = b
                .comment("The item a respec takes when respecCost is ITEM.")
                .define("respecItem", "minecraft:diamond", o -> o instanceof String);
        // The upper bound is 64 * 36 = 2304, the count that 36 slots of 64 hold.
        RESPEC_ITEM_COUNT = b
                .comment("How many of that item a respec takes.")
                .defineInRange("respecItemCount", 4, 1, 64 * 36);
        // The upper bound is 60 * 60 = 3600 seconds, one hour. 0 is allowed and means at once.
        RESPEC_SECONDS = b
                .comment("How long the player must stand still, undisturbed, for a respec to be done. 0 is at once.")
                .defineInRange("respecSeconds", 60, 0, 60 * 60);
        b.pop();

        b.push("guide");
        GUIDE_ON_FIRST_JOIN = b
                .comment("A player joining for the first time is handed the PathCraft Field Guide, a Patchouli book (DESIGN 17). "
                        + "Needs Patchouli; /pathcraft guide gives another copy.")
                .define("giveOnFirstJoin", true);
        b.pop();

        b.push("races");
        SMALL_HITBOX = b
                .comment("Small characters get a hitbox of 0.55 x 0.95 and walk through one-block gaps (DESIGN 5.2). "
                        + "Off keeps the vanilla hitbox and scales only the model.")
                .define("smallHitbox", true);
        b.pop();

        b.push("armor");
        // Speed penalties stop at 0.9, while exhaustion and detection penalties go up to 5.0.
        MEDIUM_SPEED_PENALTY = b.defineInRange("mediumSpeedPenalty", 0.05, 0.0, 0.9);
        HEAVY_SPEED_PENALTY = b.defineInRange("heavySpeedPenalty", 0.10, 0.0, 0.9);
        MEDIUM_EXHAUSTION_PENALTY = b.defineInRange("mediumExhaustionPenalty", 0.10, 0.0, 5.0);
        HEAVY_EXHAUSTION_PENALTY = b.defineInRange("heavyExhaustionPenalty", 0.20, 0.0, 5.0);
        MEDIUM_DETECTION_PENALTY = b.defineInRange("mediumDetectionPenalty", 0.10, 0.0, 5.0);
        HEAVY_DETECTION_PENALTY = b.defineInRange("heavyDetectionPenalty", 0.20, 0.0, 5.0);
        b.pop();

        b.push("magic");
        SLOT_MULTIPLIER = b
                .comment("Scales spells per day (DESIGN 10.2). Rounded down.")
                .defineInRange("slotMultiplier", 1.0, 0.0, 10.0);
        FRIENDLY_FIRE = b
                .comment("Whether area spells hurt the caster's allies and pets.")
                .define("friendlyFire", false);
        AIM_ASSIST = b
                .comment("A single-target spell picks the creature nearest the crosshair within a narrow cone, not only one exactly under it (DESIGN 10.10).")
                .define("aimAssist", true);
        PROJECTILES = b
                .comment("Acid Splash arcs and Magic Missile flies out and seeks hostiles. Off: they hit at once, as a ray does (DESIGN 10.10).")
                .define("projectiles", true);
        RITUALS = b
                .comment("Raise Dead, Resurrection, True Resurrection and Atonement are rituals of 10, 30 and 60 seconds (DESIGN 10.3). "
                        + "Off: they take a full round, as the other long spells do.")
                .define("rituals", true);
        b.pop();

        b.push("companions");
        // At least 1, so a player may always have one summon.
        MAX_SUMMONS = b
                .comment("Most summoned creatures (Summon Monster, Animate Dead, a figurine) a player may have at once; "
                        + "calling one more sends the oldest away (DESIGN 11.5, D111).")
                .defineInRange("maxSummons", 4, 1, 32);
        b.pop();

        b.push("paladins");
        ENFORCE_CODE = b
                .comment("A paladin who breaks the code of conduct or an anathema of their deity falls and loses their class's powers until "
                        + "atoned for (DESIGN 6.3). False leaves the code as guidance only.")
                .define("enforceCode", true);
        b.pop();

        b.push("progression");
        AUTO_LEVEL = b
                .comment("Let players have a level taken at once when XP earns it (DESIGN 4.5, D49). It is off for each player until they turn it on",
                         "(Options on the character screen), so they choose when to take a level and in which class. False forbids it on this server.")
                .define("autoLevel", true);
        // Both the level cap and the parity level are 1 to 20, but nothing here keeps the parity
        // level at or below the cap.
        LEVEL_CAP = b
                .defineInRange("levelCap", 20, 1, 20);
        PARITY_LEVEL = b
                .comment("The level at which a character matches a vanilla player. Recommended 3 to 5.",
                         "v1 ships only the parity-5 calibration table, so other values use it too.")
                .defineInRange("parityLevel", 5, 1, 20);
        // The lower bound of 1.0 keeps the divisor above zero.
        KILL_XP_DIVISOR = b
                .comment("Divides the Pathfinder kill award. Not the level thresholds. A starting value.")
                .defineInRange("killXpDivisor", 40.0, 1.0, 1000.0);
        SPAWNER_XP_KILLS = b
                .comment("Breaking a monster spawner that nobody placed pays this many kills of the creature it spawns, once "
                        + "(DESIGN 12.1, D204), so that it is worth more to put an end to a spawner than to farm it. "
                        + "A spawner a player placed pays nothing. 0 turns it off.")
                .defineInRange("spawnerXpKills", 5, 0, 100);
        ADVANCEMENT_XP_SCALE = b
                .comment("Scales the XP of an advancement (task 75, goal 225, challenge 750 at 1.0). 0 turns advancement XP off.")
                .defineInRange("advancementXpScale", 1.0, 0.0, 100.0);
        b.pop();

        b.push("combat");
        DAMAGE_SCALE = b
                .comment("Scale for flat Pathfinder damage bonuses and precision dice.")
                .defineInRange("damageScale", 0.5, 0.0, 10.0);
        SPELL_DAMAGE_SCALE = b
                .defineInRange("spellDamageScale", 0.75, 0.0, 10.0);
        RAGE_KNOCKBACK = b
                .comment("Scales how far the Knockback rage power pushes what a raging barbarian hits (DESIGN 6.3). 0 turns the push off.")
                .defineInRange("rageKnockback", 1.0, 0.0, 5.0);
        HEALING_SCALE = b
                .defineInRange("healingScale", 0.5, 0.0, 10.0);
        // Checked against maxDamageFraction only in contestBounds.
        MIN_DAMAGE_FRACTION = b
                .comment("The lowest p of any contest.")
                .defineInRange("minDamageFraction", 0.05, 0.0, 1.0);
        MAX_DAMAGE_FRACTION = b
                .comment("The highest p of any contest.")
                .defineInRange("maxDamageFraction", 1.0, 0.0, 1.0);

        // The validator accepts "auto" or a finite number in a string. flatOffset turns the stored
        // string into empty or a number.
        MOB_ATTACK_OFFSET = b
                .comment("'auto' uses the calibration table (offsets by effective CR);",
                         "a number replaces it with one flat offset for every mob.")
                .define("mobAttackOffset", "auto", PathCraftConfig::autoOrNumber);
        // This key has no comment of its own, but it uses the same validator, so the same
        // "auto"-or-number rule applies.
        MOB_AC_OFFSET = b
                .define("mobAcOffset", "auto", PathCraftConfig::autoOrNumber);
        ESTIMATE_UNLISTED = b
                .comment("A creature that no mob_stats file lists (one from another mod) gets a base CR estimated from its health, attack damage, armor",
                         "and traits (DESIGN 15.4). Off: it has no PathCraft numbers, as before.")
                .define("estimateUnlistedMobs", true);
        // The lower bound of 0.1 keeps the scale above zero, so no unlevelled mob's CR is
        // multiplied down to nothing.
        MOB_CR_SCALE = b
                .comment("Multiplies the CR of a mob that LevelledWorld has not levelled (all of them, without LevelledWorld). 1.0 is the base CRs of DESIGN 15.2, where a zombie is CR 3; a server without LevelledWorld that finds the first levels too hard can lower it. It changes the mob's numbers and the XP it gives alike.")
                .defineInRange("mobCrScale", 1.0, 0.1, 2.0);
        RANDOM_CRITS = b
                .comment("false replaces the crit chance with a fixed bonus on every hit.")
                .define("randomCrits", true);
        b.pop();

        b.push("skills");
        PIVOT_SCOPE = b
                .comment("FIELD (default), ALL or NONE: which rates the pivot can push below vanilla.")
                .defineEnum("pivotScope", Pivot.Scope.FIELD);
        // The lower bound of 1.0 keeps the pivot bonus above zero.
        PIVOT_BONUS = b
                .comment("The skill bonus at which rates equal vanilla.")
                .defineInRange("pivotBonus", 5.0, 1.0, 50.0);
        MAX_UNTRAINED_PENALTY = b
                .comment("The most a rate can fall below vanilla.")
                .defineInRange("maxUntrainedPenalty", 0.25, 0.0, 1.0);
        b.pop();

        b.push("deities");
        ALLOW_PHILOSOPHIES = b
                .comment("A cleric may follow a philosophy in place of a deity: any two domains and no favored weapon (DESIGN 6.5).")
                .define("allowPhilosophies", true);
        b.pop();

        b.push("death");
        DEATHS_TOLL = b
                .comment("Death's Toll (DESIGN 10.8): a death gives one stack, up to three, each -1 to attack, saves and skills "
                        + "and -10% maximum health. The game rule pathcraftDeathsToll can switch it off in one world.")
                .define("deathsToll", true);
        // At least 1 minute.
        TOLL_MINUTES = b
                .comment("Minutes of play until a stack of Death's Toll wears off (halved in a solo world).")
                .defineInRange("tollMinutes", 20, 1, 600);
        b.pop();

        b.push("vision");
        NIGHT_VISION = b
                .comment("Darkvision and low-light vision (DESIGN 5.3): a character of a race that has one has Night Vision, "
                        + "with no icon, where the light at their eyes is 7 or less. Off gives vanilla's darkness to everyone.")
                .define("nightVision", true);
        b.pop();

        b.push("party");
        // At least 2, so a party can always hold more than one player.
        PARTY_MAX_SIZE = b
                .comment("Most players in one party (DESIGN 13.3).")
                .defineInRange("maxSize", 8, 2, 64);
        // -1 is the lowest value the range accepts. Any range from 0 upward is read as a distance
        // in blocks.
        PARTY_XP_RANGE = b
                .comment("Party members within this many blocks of a kill each receive its full XP, and count toward the role bonus. -1 is unlimited: every online member, in any dimension.")
                .defineInRange("xpShareRange", 48.0, -1.0, 100_000.0);
        // Per its comment, the bonus is at most three times this value: at the default 0.05, that
        // is 0.15.
        PARTY_ROLE_BONUS = b
                .comment("Kill XP bonus for each distinct combat role among the party members in range beyond the first, up to three times this. 0 turns it off.")
                .defineInRange("roleDiversityBonus", 0.05, 0.0, 1.0);
        PARTY_INVITE_SECONDS = b
                .comment("Seconds an invitation to a party can be accepted.")
                .defineInRange("inviteSeconds", 60, 5, 3600);
        b.pop();

        b.push("stealth");
        STEALTH_METER = b
                .comment("A crouched player is noticed by a mob only when that mob's detection meter fills (DESIGN 7.5). Off gives vanilla's targeting.")
                .define("detectionMeter", true);
        // The lower bound of 0.25 seconds keeps both the fill and decay times above zero.
        STEALTH_FILL_SECONDS = b
                .comment("Seconds a mob that is certain to notice a crouched player takes to fill its meter; one that rarely does takes that many times longer.")
                .defineInRange("fillSeconds", 3.0, 0.25, 120.0);
        STEALTH_DECAY_SECONDS = b
                .comment("Seconds the meter takes to empty when the mob cannot see the player.")
                .defineInRange("decaySeconds", 5.0, 0.25, 120.0);
        b.pop();

        b.push("loot");
        MAGIC_LOOT = b
                .comment("PathCraft puts scrolls, potions, wands, wondrous items and enchanted gear into structure chests, by the loot level (DESIGN 11.7).")
                .define("magicLoot", true);
        MAGIC_LOOT_SCALE = b
                .comment("Scales the chance a structure chest holds PathCraft loot.")
                .defineInRange("magicLootScale", 1.0, 0.0, 10.0);
        LOCKED_CONTAINERS = b
                .comment("A share of structure chests are locked, and open to Disable Device, Knock or force (DESIGN 11.7).")
                .define("lockedContainers", true);
        LOCKED_CHANCE = b
                .comment("The share of structure chests that are locked. Village chests never are.")
                .defineInRange("lockedChance", 0.25, 0.0, 1.0);
        LOCK_SPARKLE = b
                .comment("A locked chest glints for a player within ten blocks of it. The lock is named on the HUD when looked at either way.")
                .define("lockSparkle", true);
        b.pop();

        b.push("villages");
        VILLAGE_DESKS = b
                .comment("A village gets one Scriptorium Desk beside its bell, so that a villager can take the profession of Sage (DESIGN 11.6). "
                        + "Done once for each village, when its bell first loads; a world that already has villages gets them too.")
                .define("sageDesks", true);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Accepts "auto" or a finite number written as a string.
     */
    private static boolean autoOrNumber(Object o) {
        // A null or any non-String value fails the instanceof test and is rejected. "auto" is
        // matched case-sensitively, so "AUTO" falls through to parsing and is rejected there.
        if (o instanceof String s) {
            if (s.equals("auto")) {
                return true;
            }
            try {
                double v = Double.parseDouble(s);
                // Double.parseDouble accepts "NaN" and "Infinity", so these checks are what keep
                // them out. Surrounding whitespace is trimmed by the parse, so " 2.5 " is accepted
                // as 2.5.
                return !Double.isNaN(v) && !Double.isInfinite(v);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /** @return empty for "auto", else the flat offset the value names */
    public static OptionalDouble flatOffset(String value) {
        // Only safe for a string that passed autoOrNumber: anything else makes Double.parseDouble
        // throw NumberFormatException. "auto" gives empty, and "-1.5" gives
        // OptionalDouble.of(-1.5).
        return "auto".equals(value)
                ? OptionalDouble.empty()
                : OptionalDouble.of(Double.parseDouble(value));
    }

    /**
     * Reads the current values on every call and builds a new object each time, so a changed
     * config shows on the next call. The argument order must match the Penalties constructor:
     * speed, exhaustion and detection, each as medium then heavy.
     */
    public static ArmorWeights.Penalties armorPenalties() {
        return new ArmorWeights.Penalties(
                MEDIUM_SPEED_PENALTY.get(), HEAVY_SPEED_PENALTY.get(),
                MEDIUM_EXHAUSTION_PENALTY.get(), HEAVY_EXHAUSTION_PENALTY.get(),
                MEDIUM_DETECTION_PENALTY.get(), HEAVY_DETECTION_PENALTY.get());
    }

    /** @return the config's bounds, or the default when they are contradictory */
    public static Contest.Bounds contestBounds() {
        // Each bound is kept within 0 to 1 by its range, but nothing ties the two together. With
        // min 0.6 and max 0.4, both are replaced by Contest.Bounds.DEFAULT rather than one of them
        // being clamped. Equal values are allowed and give a single fixed p.
        double min = MIN_DAMAGE_FRACTION.get();
        double max = MAX_DAMAGE_FRACTION.get();
        return min <= max ? new Contest.Bounds(min, max) : Contest.Bounds.DEFAULT;
    }

    /**
     * Reads the values anew on every call. The arguments go scope, bonus, then maximum penalty, in
     * the order the constructor takes them.
     */
    public static Pivot.Config pivot() {
        return new Pivot.Config(PIVOT_SCOPE.get(), PIVOT_BONUS.get(), MAX_UNTRAINED_PENALTY.get());
    }

    /**
     * No instances: everything here is static.
     */
    private PathCraftConfig() {}
}
