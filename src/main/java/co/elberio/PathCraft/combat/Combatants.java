/*
 * Builds the attacker and defender terms of an attack contest. Players take their numbers from
 * their compiled character plus live situational modifiers such as blindness, shields, teamwork
 * and smite. Any other entity takes them from a mob stats entry looked up by its registry id, and
 * an entity with no entry yields an empty Optional, which callers treat as vanilla.
 * reductionAgainst then matches a Defender's damage reduction entries against an Attacker's bypass
 * set.
 */
package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.companion.Companions;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.WeaponBonuses;
import co.elberio.PathCraft.paladin.Smite;
import co.elberio.PathCraft.party.Teamwork;
import co.elberio.PathCraft.rules.DamageReductionRules;
import co.elberio.PathCraft.rules.Quality;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Where a fight gets its numbers: players from their compiled character, everyone else from
 * their mob stats entry.
 */
public final class Combatants {

    /**
     * Attack modifier returned by shieldPenalty.
     */
    public static final double SHIELD_PENALTY = -2;

    /** Attack penalty while blind without Blind Fight. */
    public static final double BLIND_PENALTY = -4;

    /** A strike's inputs, already read off the wielder. */
    public record Attacker(double bonus, double flatBonus, int critSteps, int critMultiplier,
                           Set<String> bypasses, int sneakDice, boolean critIgnoresP) {

        /**
         * Sets critIgnoresP to false; the mob branch of attacker uses this form.
         */
        public Attacker(double bonus, double flatBonus, int critSteps, int critMultiplier,
                        Set<String> bypasses, int sneakDice) {
            this(bonus, flatBonus, critSteps, critMultiplier, bypasses, sneakDice, false);
        }
    }

    /** The struck side's terms: armor class, damage reduction, effective CR and precision immunity. */
    public record Defender(double ac, List<DamageReductionRules.Entry> damageReduction, double effectiveCr,
                           boolean precisionImmune) {}

    /**
     * For a player the weapon has to be non-null, since its def, enhancement, abilities and
     * bypasses are read directly.
     */
    public static Optional<Attacker> attacker(LivingEntity entity, boolean ranged, boolean nearRange,
                                              WeaponService.Used weapon) {
        if (entity instanceof Player player) {
            CompiledCharacter compiled = CharacterService.compiled(player);
            Set<String> toggles = CharacterEvents.of(player).toggles();
            // critIgnoresP is true exactly when weapon mastery applies; sneak dice sum each
            // sneak_attack feature's dice with a default of 1, so features of 2 and 1 give 3.
            return Optional.of(new Attacker(
                attackBonus(player, compiled, toggles, weapon, ranged, nearRange),
                WeaponBonuses.flatDamage(compiled, weapon.def(), ranged, nearRange, toggles) + weapon.enhancement(),
                WeaponBonuses.critSteps(compiled, weapon.def(), ItemAbilities.has(weapon.abilities(), "pathcraft:keen")),
                // Weapon mastery adds one step to the crit multiplier.
                weapon.def().critMultiplier() + (WeaponBonuses.mastery(compiled, weapon.def()) ? 1 : 0),
                weapon.bypasses(),
                compiled.featuresOfType("pathcraft:sneak_attack").mapToInt(f -> f.integer("dice", 1)).sum(),
                WeaponBonuses.mastery(compiled, weapon.def())));
        }
        // Mobs get their stat block's attack, no flat bonus, no crit steps, multiplier 1, no
        // bypasses and no sneak dice.
        return mobEntry(entity).map(entry -> new Attacker(
            MobStatService.blockOf(entity, entry).attack(), 0, 0, 1, Set.of(), 0));
    }

    public static double attackBonus(Player player, CompiledCharacter compiled, Set<String> toggles,
                                     WeaponService.Used weapon, boolean ranged, boolean nearRange) {
        // Derives the off-hand flag from TwoWeapons.swinging.
        return attackBonus(player, compiled, toggles, weapon, ranged, nearRange,
            TwoWeapons.swinging(player));
    }

    // The caller says whether this swing is the off-hand blow of two-weapon fighting.
    public static double attackBonus(Player player, CompiledCharacter compiled, Set<String> toggles,
                                     WeaponService.Used weapon, boolean ranged, boolean nearRange,
                                     boolean swingingOffhand) {
        // A +5 weapon bonus, blind without Blind Fight (-4) and an unproficient raised shield (-2)
        // give -1 before the quality and two-weapon terms are added.
        return WeaponBonuses.attackBonus(compiled, weapon.def(), ranged, nearRange, toggles)
            + blindness(player, compiled) + shieldPenalty(player, compiled)
            + Quality.weaponAttackBonus(weapon.masterwork(), weapon.enhancement())
            + TwoWeapons.penalty(player, compiled, weapon.def(), ranged, swingingOffhand);
    }

    /** -2 to attacks while a shield is up, for a character with a race but no shield proficiency. */
    static double shieldPenalty(Player player, CompiledCharacter compiled) {
        // A null raceId skips the penalty entirely.
        return compiled.raceId() != null && !compiled.shieldProficiency()
            && ShieldAc.bonus(player) > 0 ? SHIELD_PENALTY : 0;
    }

    /** Blindness or darkness: -4 to attacks unless the character has Blind Fight. */
    static double blindness(Player player, CompiledCharacter compiled) {
        // Either of two effects counts as blind.
        boolean blind = player.m_21023_(MobEffects.f_19610_) || player.m_21023_(MobEffects.f_216964_);
        return blind && compiled.featuresOfType("pathcraft:blind_fight").findAny().isEmpty()
            ? BLIND_PENALTY : 0;
    }

    public static Optional<Defender> defender(LivingEntity entity) {
        // With no source, SituationalAc receives null, smite deflection is skipped and DR is built
        // with no attacker.
        return defender(entity, null);
    }

    public static Optional<Defender> defender(LivingEntity entity, DamageSource source) {
        if (entity instanceof Player player) {
            CompiledCharacter compiled = CharacterService.compiled(player);
            // AC is core AC plus shield wall and smite deflection (server players only, and
            // deflection only with a source), situational AC, item defending AC and shield bonus.
            double ac = compiled.core().ac()
                + (player instanceof ServerPlayer warder ? Teamwork.shieldWall(warder) : 0)
                + SituationalAc.bonus(player, compiled, source)
                + ItemAbilities.defendingAc(player.m_21205_())
                + ShieldAc.bonus(player)
                + (player instanceof ServerPlayer smiting && source != null
                    ? Smite.deflection(smiting, source.m_7639_()) : 0);
            // Players always report an effective CR of 0.
            return Optional.of(new Defender(ac, PlayerDr.entries(player, compiled,
                source == null ? null : source.m_7639_()), 0,
                compiled.featuresOfType("pathcraft:precision_immunity").findAny().isPresent()));
        }
        // Mob AC adds companion natural armor to the stat block, and each DR entry is copied into
        // a rules entry.
        return mobEntry(entity).map(entry -> new Defender(
            MobStatService.blockOf(entity, entry).ac() + Companions.naturalArmor(entity),
            entry.damageReduction().stream()
                .map(d -> new DamageReductionRules.Entry(d.amount(), d.bypassedBy())).toList(),
            MobStatService.effectiveCr(entity, entry),
            entry.precisionImmune()));
    }

    /** Damage reduction that survives the wielder's bypass set. */
    public static int reductionAgainst(Defender defender, Set<String> bypasses) {
        // The defender's effective CR is passed along with its entries and the bypass set.
        return DamageReductionRules.applicable(defender.damageReduction(), bypasses,
            defender.effectiveCr());
    }

    private static Optional<MobStatsEntry> mobEntry(LivingEntity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // A type with no registry id counts as having no stats.
        return id == null ? Optional.empty() : PathCraftData.mobStats(id);
    }

    private Combatants() {}
}
