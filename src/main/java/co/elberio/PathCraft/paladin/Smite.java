package co.elberio.PathCraft.paladin;

import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Smite Evil — the paladin marks an evil creature: +CHA to attack rolls and +class-level damage
 * (doubled against some targets) while the smite buff runs.
 */
public final class Smite {

    public static final String POOL = "smite";
    public static final String SPELL = "pathcraft:smite_evil";
    private static final String TARGET = "pathcraft:smite_target";
    /** How far the paladin can reach to smite a creature. */
    public static final double RANGE = 32.0;

    public enum Result { STARTED, CANNOT, NO_USES, NO_TARGET, NOT_EVIL, BUSY }

    /** The smite's bonuses — to the attack roll and flat to damage. */
    public record Bonus(double attack, double flat) {
        public static final Bonus NONE = new Bonus(0, 0);
    }

    public static Optional<FeatureSpec> feature(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:smite_evil").findFirst();
    }

    /** The level of the feature's class — damage scaling and the uses both read it. */
    private static int classLevel(CompiledCharacter c, FeatureSpec f) {
        // The class defaults to the paladin class, and a class the character has no levels in
        // gives level 0.
        return c.classLevels().getOrDefault(
                f.string("class").orElse("pathcraft:paladin"), 0);
    }

    /** Uses: base plus one per N class levels past the first. */
    public static int uses(CompiledCharacter c) {
        return feature(c).map(f -> {
            int level = classLevel(c, f);
            // For example, level 7 with uses_base 1 and every 3 gives 1 + 6 / 3 = 3. Level 0 or 1
            // gives the base alone. An every of 0 or less is treated as 1 so the division never
            // divides by zero.
            return f.integer("uses_base", 1)
                    + Math.max(0, level - 1) / Math.max(1, f.integer("every", 3));
        }).orElse(0);
    }

    private static int charisma(CompiledCharacter c) {
        // A negative CHA modifier counts as 0, so a smite never lowers the attack roll or
        // deflection.
        return Math.max(0, Abilities.modifier(CharacterRules.abilityScore(c, Ability.CHA)));
    }

    /** Everyone who has started a smite this session. */
    private static final Map<UUID, ServerPlayer> SMITERS = new ConcurrentHashMap<>();

    public static Collection<ServerPlayer> smiters() {
        // Callers get a copy so they can end smites while iterating.
        return List.copyOf(SMITERS.values());
    }

    /** Clears the registry — called when the server stops. */
    public static void forgetAll() {
        SMITERS.clear();
    }

    /** The smitten creature, while the smite buff still runs. */
    public static Optional<UUID> target(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // The stored id can outlast the buff. It only counts as a target while the SPELL buff is
        // running.
        if (!data.m_128403_(TARGET)
                || !BuffService.running(player).contains(SPELL)) {
            return Optional.empty();
        }
        return Optional.of(data.m_128342_(TARGET));
    }

    /** Starts a smite on the living evil creature the player aims at, spending one use. */
    public static Result use(ServerPlayer player) {
        CompiledCharacter c = CharacterService.compiled(player);
        Optional<FeatureSpec> feature = feature(c);
        if (feature.isEmpty()) {
            return Result.CANNOT;
        }
        if (CastService.casting(player)) {
            return Result.BUSY;
        }
        PlayerCharacter character = CharacterEvents.of(player);
        // The use count is recomputed from the current character each time, so gaining levels
        // raises the limit without touching the pool.
        if (character.poolUsed(POOL) >= uses(c)) {
            return Result.NO_USES;
        }
        Optional<LivingEntity> looked = SpellTargeting.aimed(player, RANGE, e -> e.m_6084_());
        if (looked.isEmpty()) {
            return Result.NO_TARGET;
        }
        if (!Evil.is(looked.get())) {
            return Result.NOT_EVIL;
        }

        // A use is spent only after every check has passed, so failed attempts cost nothing.
        character.usePool(POOL, uses(c), 1);
        // Starting a new smite overwrites the previous target; a player has at most one.
        player.getPersistentData().m_128362_(TARGET, looked.get().m_20148_());
        SMITERS.put(player.m_20148_(), player);
        // the target only counts while this buff runs
        BuffService.grant(player, SPELL, classLevel(c, feature.get()),
                (long) (feature.get().number("seconds", 600) * 20.0));

        if (player.m_9236_() instanceof ServerLevel level) {
            LivingEntity t = looked.get();
            level.m_8767_(ParticleTypes.f_123810_, t.m_20185_(),
                    t.m_20186_() + t.m_20206_() / 2.0, t.m_20189_(), 24, 0.4, 0.5, 0.4, 0.05);
            level.m_5594_(null, t.m_20183_(), SoundEvents.f_11736_,
                    SoundSource.PLAYERS, 0.7f, 1.4f);
        }
        return Result.STARTED;
    }

    /**
     * What the smite lends when {@code attacker} strikes {@code target}: nothing unless the target
     * is smitten by the attacker or through a shared smite; otherwise CHA onto the roll and class
     * level onto the damage, doubled where {@link Evil#doubled} says so. A Holy Champion striking
     * their own smite target also gets {@link #HOLY_CHAMPION_ATTACK}.
     */
    public static Bonus against(LivingEntity attacker, LivingEntity target) {
        if (!(attacker instanceof ServerPlayer player)) {
            return Bonus.NONE;
        }
        // The attacker's own smite target is checked first, then a shared smite through auras. All
        // later numbers come from the smiter's character, not the attacker's.
        ServerPlayer smiter = target(player).filter(id -> id.equals(target.m_20148_())).isPresent()
                ? player : Auras.sharedSmite(player, target);
        if (smiter == null) {
            return Bonus.NONE;
        }
        CompiledCharacter compiled = CharacterService.compiled(smiter);
        Optional<FeatureSpec> feature = feature(compiled);
        if (feature.isEmpty()) {
            return Bonus.NONE;
        }
        int level = classLevel(compiled, feature.get());
        // The Holy Champion bonus applies only when the attacker is the smiter; a shared smite
        // never carries it.
        boolean whole = smiter == player
                && compiled.featuresOfType("pathcraft:holy_champion").findAny().isPresent();
        double smiteBonus = charisma(compiled) + (whole ? HOLY_CHAMPION_ATTACK : 0);
        // For example, level 5 with CHA +3 gives Bonus(3, 5), or Bonus(3, 10) against a doubled
        // target. A Holy Champion striking their own target gets Bonus(23, 5).
        return new Bonus(smiteBonus, Evil.doubled(target) ? 2.0 * level : level);
    }

    /** The attack bonus a Holy Champion adds against their own smite target. */
    public static final double HOLY_CHAMPION_ATTACK = 20;

    /** Deflection (CHA, at least 0) against the creature the player is smiting; 0 otherwise. */
    public static double deflection(ServerPlayer player, Entity attacker) {
        // A null attacker, or any attacker other than the current smite target, gets no
        // deflection.
        if (attacker == null || target(player).filter(id -> id.equals(attacker.m_20148_())).isEmpty()) {
            return 0;
        }
        return charisma(CharacterService.compiled(player));
    }

    /** Ends the player's smite and forgets its target. */
    public static void end(ServerPlayer player) {
        // This also runs when no smite is active, such as on logout, death or a fall, so each step
        // must tolerate missing state.
        player.getPersistentData().m_128473_(TARGET);
        SMITERS.remove(player.m_20148_());
        BuffService.end(player, SPELL);
    }

    private Smite() {}
}
