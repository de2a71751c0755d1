package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.MonkRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Domain powers: spells granted by {@code pathcraft:domain_power} features and
 * cast at the granting class's level, spending uses from a pool.
 *
 * <p>Each power spends either its own pool ({@code uses_base} plus grants plus
 * the ability modifier, at least one) or a shared pool ({@code "ki"} being the
 * monk's). At-will powers spend nothing. The DC is half the class level plus
 * the DC ability's modifier, or the power's ability modifier when none is set.
 */
public final class DomainPowers {

    /** The shared pool name for monk ki. */
    public static final String KI = "ki";

    /**
     * @param sharedPool what the power spends, or "" for the per-power pool.
     *        "ki" is the monk's own pool.
     * @param cost the pool points a use spends.
     * @param dcAbility the ability that scores the DC; "" uses the power's
     *        ability modifier.
     */
    public record Power(String spellId, int usesBase, String ability, String classId,
                        boolean atWill, String domain, String sharedPool, int cost,
                        String dcAbility) {
        /** Own pool, cost one, DC off the power's ability. */
        public Power(String spellId, int usesBase, String ability, String classId,
                     boolean atWill, String domain) {
            // Own per-power pool, cost 1, DC scored off the power's ability.
            this(spellId, usesBase, ability, classId, atWill, domain, "", 1,
                    "");
        }
    }

    /**
     * CANNOT: unknown power or spell. BUSY: already casting. NO_USES: not enough points left.
     * NOTHING: the effect did not apply and no points were spent. DONE: cast and paid.
     */
    public enum Result { DONE, CANNOT, NO_USES, BUSY, NOTHING }

    /** Every domain power the character compiles to, whoever granted it. */
    public static List<Power> powers(CompiledCharacter c) {
        List<Power> powers = new ArrayList<>();
        for (CompiledCharacter.ActiveFeature active : c.features()) {
            FeatureSpec f = active.spec();
            if (!f.is("pathcraft:domain_power") || f.string("spell").isEmpty()) {
                continue;
            }
            // Only features granted from a "domain:" source carry a domain name; all others get
            // "".
            String domain = active.source().startsWith("domain:")
                    ? active.source().substring("domain:".length()) : "";
            powers.add(new Power(f.string("spell").get(), f.integer("uses_base", 3),
                    f.string("ability").orElse("wis"),
                    f.string("class").orElse("pathcraft:cleric"),
                    f.flag("at_will", false), domain,
                    f.string("pool").orElse(""), f.integer("cost", 1),
                    f.string("dc_ability").orElse("")));
        }
        return powers;
    }

    /** The pool a power spends: its declared shared one, else its own. */
    public static String pool(Power power) {
        // Per-power pools are keyed by spell id, so each power keeps its own count while shared
        // pools share one counter.
        return power.sharedPool().isEmpty()
                ? "domain_power:" + power.spellId() : power.sharedPool();
    }

    /**
     * Monk ki points: the best {@code pathcraft:ki_pool} grant from its class
     * level, ability modifier and per-level rate, plus {@code pathcraft:extra_ki}
     * points when any pool exists.
     */
    public static int kiCapacity(CompiledCharacter c) {
        int pool = c.featuresOfType("pathcraft:ki_pool")
                .mapToInt(f -> MonkRules.ki(c.classLevels()
                        .getOrDefault(f.string("class").orElse("pathcraft:monk"), 0),
                        Abilities.modifier(CharacterRules.abilityScore(c,
                                Ability.byId(f.string("ability").orElse("wis")).orElse(Ability.WIS))),
                        f.number("per_level", 0.5)))
                .max().orElse(0);
        // Extra ki is added only when some ki pool exists, so extra_ki alone grants nothing.
        return pool <= 0 ? 0 : pool + c.featuresOfType("pathcraft:extra_ki")
                .mapToInt(e -> e.integer("points", 2)).sum();
    }

    /**
     * A shared pool's capacity: ki for {@code "ki"}, otherwise the best
     * {@code pathcraft:power_pool} grant — base, plus class level times
     * {@code per_level}, plus the non-negative ability modifier, at least one.
     */
    public static int poolCapacity(CompiledCharacter c, String pool) {
        if (pool.equals(KI)) {
            return kiCapacity(c);
        }
        // Example: base 2, class level 6 at 0.5 per level adds 3, and ability modifier +2 gives 7.
        // With no matching grant the capacity is 0.
        return c.featuresOfType("pathcraft:power_pool")
                .filter(f -> f.string("pool").orElse("").equals(pool))
                .mapToInt(f -> Math.max(1, f.integer("base", 0)
                        + (int) Math.floor(c.classLevels()
                        .getOrDefault(f.string("class").orElse(""), 0)
                        * f.number("per_level", 0.0))
                        + f.string("ability").flatMap(Ability::byId)
                        .map(a -> Math.max(0, Abilities.modifier(
                                CharacterRules.abilityScore(c, a)))).orElse(0)))
                .max().orElse(0);
    }

    private static Ability ability(Power power) {
        return Ability.byId(power.ability()).orElse(Ability.WIS);
    }

    private static int modifier(CompiledCharacter c, Power power) {
        // Ability "none" adds nothing. Unknown ability ids fall back to Wisdom.
        return power.ability().equals("none") ? 0
                : Abilities.modifier(CharacterRules.abilityScore(c, ability(power)));
    }

    /** The power's total uses: the shared pool's capacity, else base + grants +
     *  the power's ability modifier (at least one). */
    public static int capacity(CompiledCharacter c, Power power) {
        if (!power.sharedPool().isEmpty()) {
            return poolCapacity(c, power.sharedPool());
        }
        int more = c.featuresOfType("pathcraft:power_uses")
                .filter(f -> f.string("spell").orElse("").equals(power.spellId()))
                .mapToInt(f -> f.integer("value", 0)).sum();
        // Example: base 3, one granted use, modifier -2 gives 2. A large negative modifier still
        // leaves one use.
        return Math.max(1, power.usesBase() + more + modifier(c, power));
    }

    public static Result use(ServerPlayer player, String spellId) {
        CompiledCharacter c = CharacterService.compiled(player);
        // When several features grant the same spell, the first one wins.
        Power power = powers(c).stream().filter(p -> p.spellId().equals(spellId))
                .findFirst().orElse(null);
        SpellDef spell = SpellService.spell(spellId);
        if (power == null || spell == null) {
            return Result.CANNOT;
        }
        if (CastService.casting(player)) {
            return Result.BUSY;
        }
        PlayerCharacter character = CharacterEvents.of(player);
        int capacity = capacity(c, power);
        // At-will powers spend no points.
        if (!power.atWill() && character.poolUsed(pool(power)) + power.cost() > capacity) {
            return Result.NO_USES;
        }
        int level = c.classLevels().getOrDefault(power.classId(), 0);
        // DC: half the class level plus the DC ability's modifier.
        int dc = level / 2 + (power.dcAbility().isEmpty() ? modifier(c, power)
                : Abilities.modifier(CharacterRules.abilityScore(c,
                Ability.byId(power.dcAbility()).orElse(Ability.WIS))));
        SpellEffects.Context ctx = new SpellEffects.Context(player, spell,
                Math.max(1, level), 0, c, 1.0, dc);
        // Points are spent only after the effect applies, so a cast that does nothing is free.
        if (!SpellEffects.apply(ctx)) {
            return Result.NOTHING;
        }
        if (!power.atWill()) {
            character.usePool(pool(power), capacity, power.cost());
        }
        return Result.DONE;
    }

    private DomainPowers() {}
}
