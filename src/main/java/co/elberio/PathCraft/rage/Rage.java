package co.elberio.PathCraft.rage;

import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.character.CharacterEffects;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.RageRules;
import co.elberio.PathCraft.spell.CastService;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The rage state machine: on while the rage spell's buff runs, off when it is
 * toggled off or no longer running, after which fatigue follows. Spent rage
 * time is kept in the {@code rage_ticks} pool; {@code rage_current} counts the
 * rage in progress so the post-rage fatigue knows its length.
 */
public final class Rage {

    public static final String USED = "rage_ticks";
    public static final String CURRENT = "rage_current";

    /**
     * Outcomes of toggle: STARTED and ENDED change state, and the other four leave the rage off.
     */
    public enum Result {STARTED, ENDED, NO_RAGE, FATIGUED, NO_ROUNDS, BUSY}

    public static Optional<FeatureSpec> feature(CompiledCharacter compiled) {
        return compiled.featuresOfType("pathcraft:rage").findFirst();
    }

    /** Levels in the class the rage feature names (barbarian by default), zero without it. */
    private static int classLevel(CompiledCharacter compiled, FeatureSpec rage) {
        return compiled.classLevels().getOrDefault(rage.string("class").orElse("pathcraft:barbarian"), 0);
    }

    /**
     * Total rounds come from the class level and Con modifier, plus each extra_rage feature's
     * rounds. For example, two extra_rage features with no "rounds" key add 12. A character
     * without the rage feature gets 0.
     */
    public static int rounds(CompiledCharacter compiled) {
        return feature(compiled)
                .map(f -> RageRules.rounds(
                        classLevel(compiled, f),
                        Abilities.modifier(CharacterRules.abilityScore(compiled, Ability.CON)),
                        f.integer("rounds_base", 4),
                        f.integer("rounds_per_level", 2))
                        + compiled.featuresOfType("pathcraft:extra_rage")
                        .mapToInt(e -> e.integer("rounds", 6)).sum())
                .orElse(0);
    }

    public static boolean raging(Player player) {
        return CharacterService.compiled(player).featuresOfType("pathcraft:raging").findAny().isPresent();
    }

    public static boolean fatigued(Player player) {
        return CharacterService.compiled(player).featuresOfType("pathcraft:fatigued").findAny().isPresent();
    }

    private static String spell(CompiledCharacter compiled) {
        return feature(compiled).flatMap(f -> f.string("spell")).orElse("pathcraft:rage");
    }

    private static String fatigueSpell(CompiledCharacter compiled) {
        return feature(compiled).flatMap(f -> f.string("fatigue_spell")).orElse("pathcraft:fatigue");
    }

    public static int roundsLeft(ServerPlayer player) {
        var compiled = CharacterService.compiled(player);
        return RageRules.roundsLeft(rounds(compiled), CharacterEvents.of(player).poolUsed(USED));
    }

    /** Rage on, or rage off (which leaves the fatigue to follow). */
    public static Result toggle(ServerPlayer player) {
        var compiled = CharacterService.compiled(player);
        var feature = feature(compiled);
        if (feature.isEmpty()) return Result.NO_RAGE;
        if (BuffService.running(player).contains(spell(compiled))) {
            stop(player);
            return Result.ENDED;
        }
        if (BuffService.running(player).contains(fatigueSpell(compiled))) return Result.FATIGUED;
        if (CastService.casting(player)) return Result.BUSY;
        var character = CharacterEvents.of(player);
        // Time left is the rounds total less what the USED pool has spent; zero or less means
        // nothing remains.
        long ticks = RageRules.ticksLeft(rounds(compiled), character.poolUsed(USED));
        if (ticks <= 0) return Result.NO_ROUNDS;
        // Cleared before granting, so the fatigue that follows measures only this rage and not a
        // leftover count.
        character.clearPool(CURRENT);
        BuffService.grant(player, spell(compiled), classLevel(compiled, feature.get()), ticks);
        // Rage vigor: heal the best share of max health on entering the rage.
        CharacterService.compiled(player).featuresOfType("pathcraft:rage_vigor")
                .mapToDouble(f -> f.number("share", 0))
                .max()
                .ifPresent(share -> {
                    // Only a positive best share heals; a feature without "share" defaults to 0
                    // and heals nothing.
                    if (share > 0) CharacterEffects.healBy(player, share * player.m_21233_());
                });
        return Result.STARTED;
    }

    /** End the rage now: stop the running buff and charge the fatigue. */
    public static void stop(ServerPlayer player) {
        var compiled = CharacterService.compiled(player);
        // The buff ends first, and afterRage then zeroes CURRENT, so a later tick finds nothing to
        // close out and does not charge fatigue twice.
        BuffService.end(player, spell(compiled));
        afterRage(player);
    }

    /**
     * Bookkeeping once the rage is over: reset the current-rage counter and
     * grant fatigue for the time spent enraged (tireless rage shortens it).
     */
    static void afterRage(ServerPlayer player) {
        var character = CharacterEvents.of(player);
        var compiled = CharacterService.compiled(player);
        // Read before the clear; once CURRENT is zero, tick no longer calls afterRage.
        int raged = character.poolUsed(CURRENT);
        character.clearPool(CURRENT);
        boolean tireless = compiled.featuresOfType("pathcraft:tireless_rage").findAny().isPresent();
        long fatigue = RageRules.fatigueTicks(raged, tireless);
        if (fatigue > 0) {
            // Without the rage feature the fatigue is granted at level 1.
            int level = feature(compiled).map(f -> classLevel(compiled, f)).orElse(1);
            BuffService.grant(player, fatigueSpell(compiled), level, fatigue);
        }
    }

    /** Spend rage time while the buff runs, and finish the rage if the buff
     *  ended without going through {@link #stop}. */
    public static void tick(ServerPlayer player) {
        var character = CharacterEvents.of(player);
        // Early exit when no buff runs and no rage is waiting for its fatigue.
        if (BuffService.running(player).isEmpty() && character.poolUsed(CURRENT) == 0) return;
        var compiled = CharacterService.compiled(player);
        if (feature(compiled).isEmpty()) return;   // no rage feature: nothing to track
        if (BuffService.running(player).contains(spell(compiled))) {
            // Both pools advance by the same 20 per call, which matches the 20-tick interval at
            // which RageEvents calls this. CURRENT therefore tracks the part of USED spent in this
            // rage.
            character.usePool(USED, Integer.MAX_VALUE, 20);
            character.usePool(CURRENT, Integer.MAX_VALUE, 20);
        } else if (character.poolUsed(CURRENT) > 0) {
            afterRage(player);
        }
    }

    private Rage() {
    }
}
