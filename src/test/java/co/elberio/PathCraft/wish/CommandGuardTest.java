/*
 * Tests CommandGuard.check, which takes a wish's commands, the caster's place, name and other
 * online players (Who) and a set of Limits, and returns a Verdict with ok() and reason(). Refusals
 * are matched by a phrase the reason must contain, so rewording a reason breaks these tests. Tests
 * vary the range, the leave for repeated placing, player targeting and an extra set of refused
 * commands through limits(). normalise is checked on its own for stripping slashes and collapsing
 * whitespace outside quotes.
 */
package co.elberio.PathCraft.wish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CommandGuardTest {

    /** The caster stands at 0 64 0; Steve is another player online. */
    private static final CommandGuard.Who WHO = new CommandGuard.Who(0, 64, 0, "caster", Set.of("steve"));
    /** The wish config's defaults. */
    private static final CommandGuard.Limits LIMITS = limits(96, false, false, Set.of());

    private static CommandGuard.Limits limits(double range, boolean repeated, boolean players, Set<String> extra) {
        // The fixed values follow Limits' argument order, as the size tests read them: 10
        // commands, 600 characters, 4 execute levels and 32768 blocks placed. Then come the range,
        // 3600 effect seconds, 2304 items, 5000 particles and the three settings the tests vary.
        return new CommandGuard.Limits(10, 600, 4, 32_768, range, 3600, 2304, 5000, repeated, players, extra);
    }

    private static CommandGuard.Verdict check(CommandGuard.Limits limits, String... commands) {
        return CommandGuard.check(List.of(commands), WHO, limits);
    }

    private static void passes(String... commands) {
        CommandGuard.Verdict verdict = check(LIMITS, commands);
        assertTrue(verdict.ok(), verdict.reason());
    }

    private static void refused(String because, String... commands) {
        refused(because, check(LIMITS, commands));
    }

    /** Refused, and for the rule whose reason holds {@code because}. */
    private static void refused(String because, CommandGuard.Verdict verdict) {
        // The second assertion pins which rule refused, so a batch refused for some other reason
        // still fails.
        assertFalse(verdict.ok(), because);
        assertTrue(verdict.reason().contains(because), verdict.reason());
    }

    @Test
    void aWishWithinTheRulesPasses() {
        passes("give @s diamond 3",
                "effect give @s speed 60 1",
                "summon zombie ~ ~ ~5",
                "fill ~-3 ~ ~-3 ~3 ~3 ~3 stone",
                "execute as @e[type=zombie,distance=..24] run effect give @s glowing 10",
                "execute at @s positioned ~ ~1 ~ run setblock ~ ~ ~ glass",
                "kill @e[type=!player,distance=..24]",
                "minecraft:tellraw @s {\"text\":\"Gold lies north\"}",
                "particle flame ~ ~1 ~ 1 1 1 0.1 200",
                "weather clear");
    }

    @Test
    void sizeLimitsRefuse() {
        refused("more than 10 commands", Collections.nCopies(11, "time set day").toArray(String[]::new));
        // The tellraw prefix and quotes add 13 characters to the 600 a's, giving 613, over the 600
        // limit.
        refused("longer than 600", "tellraw @s \"" + "a".repeat(600) + "\"");
        passes("execute run ".repeat(4) + "time set day");
        // Four execute prefixes pass and a fifth is refused, so a depth equal to the limit is
        // allowed.
        refused("more than 4 deep", "execute run ".repeat(5) + "time set day");
    }

    @Test
    void placingStaysNearTheCasterAndSmall() {
        // Corners 0 60 0 and 40 80 40 span 41 by 21 by 41, which is 35301 blocks, over 32768.
        refused("of more than 32768 blocks", "fill 0 60 0 40 80 40 air");
        refused("farther than 96", "setblock 200 64 0 stone");
        refused("farther than 96", "summon zombie ~ ~ ~100");
        refused("farther than 96", "setblock ^ ^ ^100 stone");
        // The range holds for absolute, relative and local (^) coordinates, and through execute
        // positioned. That includes a summon with no position of its own, which takes the
        // positioned spot.
        refused("farther than 96", "execute positioned 5000 64 0 run setblock ~ ~ ~ stone");
        refused("farther than 96", "execute positioned 5000 64 0 run summon zombie");
        refused("without its position", "fill ~ ~ ~ stone");
        // 0 turns the range off.
        assertTrue(check(limits(0, false, false, Set.of()), "setblock 5000 64 0 stone").ok());
    }

    @Test
    void amountsOfEffectsItemsAndParticlesAreCapped() {
        passes("effect give @s regeneration 3600 1");
        // 3600 seconds pass and 3601 are refused, so the cap is inclusive.
        refused("longer than 3600 seconds", "effect give @s regeneration 3601 1");
        refused("without an end", "effect give @s night_vision infinite");
        refused("more than 2304", "give @s diamond 2305");
        refused("particle count over 5000", "particle flame ~ ~ ~ 1 1 1 0.1 5001");
    }

    @Test
    void placingOnceForEachOfManyNeedsLeave() {
        // An execute as or at over @e places once for each matched entity. That is refused unless
        // the leave setting is on.
        refused("placing once for each of many", "execute as @e[type=zombie] run summon lightning_bolt");
        refused("placing once for each of many", "execute at @e[type=cow] run setblock ~ ~ ~ stone");
        // With leave, a place that moves with each creature still cannot be measured against the range.
        refused("cannot be checked", check(limits(96, true, false, Set.of()), "execute at @e[type=cow] run setblock ~ ~ ~ stone"));
        assertTrue(check(limits(0, true, false, Set.of()), "execute at @e[type=cow] run setblock ~ ~ ~ stone").ok());
    }

    @Test
    void otherPlayersAreLeftAlone() {
        refused("@a", "effect give @a speed 10");
        refused("@p", "tp @p ~ ~10 ~");
        refused("@r", "kill @r");
        refused("@e that may take in players", "kill @e");
        refused("@e that may take in players", "kill @e[type=minecraft:player]");
        refused("@e that may take in players", "kill @e[distance=..5]");
        // Names are matched without regard to case: Steve is refused because steve is among the
        // other players online.
        refused("another player named: steve", "tp Steve ~ ~ ~");
        refused("may be another player: on attacker", "execute on attacker run kill @s");
        // With the players setting on, all three commands that target other players pass.
        assertTrue(check(limits(96, false, true, Set.of()), "effect give @a speed 10", "tp Steve ~ ~ ~",
                "execute on attacker run kill @s").ok());
    }

    @Test
    void onlyAllowedCommandsRun() {
        refused("may not run: op", "op @s");
        refused("may not run: op", "/minecraft:op me");
        // A command is refused by its root name, after a leading slash and the minecraft: prefix
        // are dropped. Names reached through execute run are checked too.
        refused("may not run: pathcraft", "pathcraft character @s setlevel 20");
        refused("may not run: gamerule", "execute as @s run gamerule keepInventory true");
        // The extra set refuses weather even though the defaults allow it.
        refused("may not run: weather", check(limits(96, false, false, Set.of("weather")), "weather rain"));
    }

    @Test
    void nothingThatCarriesACommandOfItsOwn() {
        refused("carries a command", "give @s command_block");
        refused("carries a command", "setblock ~ ~ ~ minecraft:repeating_command_block");
        refused("carries a command", "tellraw @s {\"text\":\"x\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/op me\"}}");
    }

    @Test
    void normaliseDropsTheSlashAndExtraSpaces() {
        // Both leading slashes go, tabs and runs of spaces become single spaces, and the ends are
        // trimmed. Spaces inside quotes stay as they are.
        assertEquals("give @s diamond 2", CommandGuard.normalise("  //give   @s\tdiamond  2 "));
        assertEquals("tellraw @s \"two  spaces\"", CommandGuard.normalise("/tellraw  @s \"two  spaces\""));
        passes("/give @s diamond", "  /weather   clear");
    }
}
