/*
 * Resolves the harmful spell effects for a cast: each entry point takes the shared
 * SpellEffects.Context and the effect's FeatureSpec parameters, picks targets through
 * SpellTargeting, scales counts and durations by caster level, and routes damage through
 * SpellEffects.damageTo and harm. Most entry points return false after a shine-out burst when
 * nothing valid is aimed, and true once the cast has acted. The death-effect gate in takes is
 * shared by slay and dominate. Slay also builds a save-free context through withoutSave for its
 * partial damage. Dust marking writes a tick deadline into the target's persistent data under one
 * shared key.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.companion.Dominion;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.rules.SpellResolver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/**
 * Harmful spell effects: chained beams, disintegration, death effects,
 * fractional damage and domination. Part of <code>SpellEffects</code>.
 */
final class DamageEffects {
    /**
     * Persistent-data key whose value is a game-time tick, always set to the current game time
     * plus 20 by disintegrate and by slay when its dust flag is on.
     */
    static final String DUST = "pathcraft:dust_until";

    /**
     * Chained beam: strikes the aimed creature, then up to
     * {@code min(max_secondary, secondary_per_cl×cl)} more within
     * {@code jump_blocks} of it, each with per-target damage (and aftermath
     * riders).
     */
    static boolean chain(SpellEffects.Context ctx, FeatureSpec effect) {
        Optional<LivingEntity> aimed = SpellTargeting.aimed(ctx.caster(), ctx.range(),
                t -> SpellTargeting.mayHarm(ctx.caster(), t));
        if (aimed.isEmpty()) {
            SpellEffects.shineOut(ctx, ParticleTypes.f_175830_);
            return false;
        }
        LivingEntity first = aimed.get();
        double average = SpellEffects.averageDamage(effect, ctx.casterLevel());
        // Secondary count is the smaller of max_secondary and floor(secondary_per_cl × CL); for
        // example, CL 5 at 1.0 per CL with the default cap of 10 gives 5.
        int others = Math.min(effect.integer("max_secondary", 10),
                (int) Math.floor(effect.number("secondary_per_cl", 1.0) * ctx.casterLevel()));
        double jump = effect.number("jump_blocks", 6.0);
        List<LivingEntity> struck = new ArrayList<>();
        struck.add(first);
        Vec3 here = first.m_20191_().m_82399_();
        // The first target is removed from the candidates so it cannot be struck twice, and the
        // rest are ordered by a value measured against it, so the cap keeps the ones that sort
        // first.
        List<LivingEntity> near = new ArrayList<>(SpellTargeting.harmableNear(ctx.caster(), here, jump));
        near.remove(first);
        near.sort(Comparator.comparingDouble(e -> e.m_20280_(first)));
        for (LivingEntity e : near) {
            // The struck list already holds the first target, so it stops at others + 1 entries;
            // with others = 0 the loop breaks at once and only the aimed creature is hit.
            if (struck.size() > others) {
                break;
            }
            struck.add(e);
        }
        // Only the first beam starts at the caster; the secondary beams drawn in the loop all
        // start from the first target's centre rather than hopping from target to target.
        beam(ctx, ctx.caster().m_146892_().m_82520_(0.0, -0.2, 0.0), first.m_20191_().m_82399_());
        for (int i = 0; i < struck.size(); i++) {
            LivingEntity target = struck.get(i);
            if (i > 0) {
                beam(ctx, here, target.m_20191_().m_82399_());
            }
            // The level-based average is computed once and then scaled separately for each target
            // by its aftermath factor before damageTo applies it.
            SpellEffects.harm(ctx, target, SpellEffects.damageTo(ctx, target, average * Aftermath.factor(effect, target), false));
            Aftermath.apply(ctx, effect, target);
            ctx.level().m_8767_(ParticleTypes.f_175830_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 10, 0.3, 0.4, 0.3, 0.05);
        }
        ctx.level().m_5594_(null, ctx.caster().m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.5F, 1.8F);
        return true;
    }

    private static void beam(SpellEffects.Context ctx, Vec3 from, Vec3 to) {
        // The measure between the two points is cast to int before doubling, so 3.7 gives 6 steps;
        // anything under 1 gives 0, and max raises that to 1 so both endpoints still get a
        // particle.
        int steps = Math.max(1, (int) from.m_82554_(to) * 2);
        // The loop runs i from 0 to steps inclusive, so the fraction runs from 0 to 1 and draws
        // steps + 1 particles.
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, (double) i / steps);
            ctx.level().m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /**
     * On an aimed creature: marks it for dust and deals the effect's damage.
     * Otherwise, on a block hit: removes a {@code cube_blocks} cube (default 3)
     * of blocks, at most {@code max_blocks}, skipping air, fluids, immutable,
     * unbreakable, block-entity and protected blocks.
     */
    static boolean disintegrate(SpellEffects.Context ctx, FeatureSpec effect) {
        Optional<LivingEntity> aimed = SpellTargeting.aimed(ctx.caster(), ctx.range(),
                t -> SpellTargeting.mayHarm(ctx.caster(), t));
        if (aimed.isPresent()) {
            LivingEntity target = aimed.get();
            // Marks the target with a deadline 20 ticks ahead before the damage, so the mark is
            // already in place when the hit lands.
            target.getPersistentData().m_128356_(DUST, ctx.level().m_46467_() + 20L);
            SpellEffects.harm(ctx, target, SpellEffects.damageTo(ctx,
                    target, SpellEffects.averageDamage(effect, ctx.casterLevel()), true));
            SpellEffects.trail(ctx, target.m_146892_(), ParticleTypes.f_175830_);
            ctx.level().m_8767_(ParticleTypes.f_123759_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 20, 0.3, 0.5, 0.3, 0.05);
            return true;
        }
        HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
        // Clamped to at least 1 so the cube loops run at least once.
        int side = Math.max(1, effect.integer("cube_blocks", 3));
        if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK
                && SpellEffects.mayChangeBlocks(ctx)) {
            BlockPos centre = b.m_82425_();
            // For odd sides the cube is centred, so 3 gives offsets -1..1; for even sides it leans
            // negative, so 4 gives -2..1.
            int low = -(side / 2);
            int cap = effect.integer("max_blocks", 27);
            int removed = 0;
            // The cap is checked in every loop condition, so removal stops as soon as max_blocks
            // blocks are gone, filling the cube in x, y, z order.
            for (int dx = low; dx < low + side && removed < cap; dx++) {
                for (int dy = low; dy < low + side && removed < cap; dy++) {
                    for (int dz = low; dz < low + side && removed < cap; dz++) {
                        BlockPos p = centre.m_7918_(dx, dy, dz);
                        BlockState state = ctx.level().m_8055_(p);
                        // A block is removed only if it is not air, has an empty fluid state, is
                        // not immutable, has no block entity, has a non-negative value from the
                        // hardness check, and mayBreak allows it.
                        if (!state.m_60795_() && state.m_60819_().m_76178_()
                                && !BlockEffects.immutable(state)
                                && ctx.level().m_7702_(p) == null
                                && !(state.m_60800_(ctx.level(), p) < 0.0F)
                                && BlockEffects.mayBreak(ctx, p)) {
                            ctx.level().m_7471_(p, false);
                            removed++;
                        }
                    }
                }
            }
            SpellEffects.trail(ctx, Vec3.m_82512_(centre), ParticleTypes.f_175830_);
            if (removed > 0) {
                ctx.level().m_8767_(ParticleTypes.f_123759_, centre.m_123341_() + 0.5,
                        centre.m_123342_() + 0.5, centre.m_123343_() + 0.5, 30, 0.8, 0.8, 0.8, 0.02);
                ctx.level().m_5594_(null, centre, SoundEvents.f_11914_, SoundSource.BLOCKS, 0.8F, 0.6F);
            }
            // A block hit where nothing qualified still shows the trail but counts as a failed
            // cast.
            return removed > 0;
        }
        SpellEffects.shineOut(ctx, ParticleTypes.f_175830_);
        return false;
    }

    /** Players, wardens and boss-tagged entities are immune to death effects. */
    static boolean deathProof(LivingEntity target) {
        return target instanceof Player
                || target instanceof Warden
                || target.m_6095_().m_204039_(Tags.EntityTypes.BOSSES);
    }

    /**
     * Whether a death effect lands: the target isn't death-proof, its challenge
     * rating is within reach ({@code max_cr}, else {@code cr_per_cl} × CL),
     * spell resistance doesn't stop it, and the save fails. Spells with no
     * declared save always count as failed.
     */
    static boolean takes(SpellEffects.Context ctx, FeatureSpec effect, LivingEntity target) {
        if (deathProof(target)) {
            return false;
        }
        double reach = effect.params().has("max_cr")
                ? effect.number("max_cr", 0.0)
                : effect.number("cr_per_cl", 1_000.0) * ctx.casterLevel();
        // A creature with no challenge rating counts as 0, so it is within any non-negative reach;
        // with neither key declared, reach is 1000 × CL.
        if (SpellEffects.challengeRating(target).orElse(0.0) > reach) {
            return false;
        }
        // A fixed probe of 100 is resolved only to read its two multipliers: penetration under 0.5
        // counts as stopped by spell resistance, and a save multiplier of 0.5 or more counts as a
        // failed save.
        SpellResolver.Result probe = SpellEffects.resolvedFull(ctx, target, 100.0, false, 1.0);
        boolean resisted = probe.penetration() < 0.5;
        boolean fails = ctx.spell().save().isEmpty() || probe.saveMultiplier() >= 0.5;
        return !resisted && fails;
    }

    /**
     * Damage equal to a fraction of the aimed target's max health; bosses
     * can't be aimed.
     */
    static boolean fractionDamage(SpellEffects.Context ctx, FeatureSpec effect) {
        Optional<LivingEntity> aimed = SpellTargeting.aimed(ctx.caster(), ctx.range(),
                t -> SpellTargeting.mayHarm(ctx.caster(), t)
                        && !t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES));
        if (aimed.isEmpty()) {
            SpellEffects.shineOut(ctx, ParticleTypes.f_123746_);
            return false;
        }
        LivingEntity target = aimed.get();
        // The target's maximum is floored at 1 before scaling, so a 20-maximum target with a
        // fraction of 0.5 takes 10 before damageTo applies its own adjustments.
        double whole = Math.max(target.m_21233_(), 1.0F) * effect.number("fraction", 1.0);
        // The field is zeroed right before the hit, the same step slay takes before its kill.
        target.f_19802_ = 0;
        SpellEffects.harm(ctx, target, SpellEffects.damageTo(ctx, target, whole, false));
        ctx.level().m_8767_(ParticleTypes.f_123746_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 12, 0.3, 0.4, 0.3, 0.05);
        return true;
    }

    /**
     * Death effects: the aimed creature, or every creature within
     * {@code radius_blocks}, that passes the {@link #takes} gate is killed
     * outright; one that resists but isn't stopped by spell resistance takes
     * {@code partial_dice} damage when declared. {@code dust} marks the killed
     * the same way disintegrate does.
     */
    static boolean slay(SpellEffects.Context ctx, FeatureSpec effect) {
        double radius = effect.number("radius_blocks", 0.0);
        boolean onlyUndead = effect.flag("only_undead", false);
        Predicate<LivingEntity> valid = t -> SpellTargeting.mayHarm(ctx.caster(), t)
                && (!onlyUndead || t.m_6336_() == MobType.f_21641_);
        List<LivingEntity> victims = new ArrayList<>();
        if (radius <= 0.0) {
            Optional<LivingEntity> aimed = SpellTargeting.aimed(ctx.caster(), ctx.range(), valid);
            if (aimed.isEmpty()) {
                SpellEffects.shineOut(ctx, ParticleTypes.f_123746_);
                return false;
            }
            victims.add(aimed.get());
            // This centre only places the trail; the area centre further down is a separate
            // variable.
            Vec3 centre = aimed.get().m_20191_().m_82399_();
            SpellEffects.trail(ctx, centre, ParticleTypes.f_123746_);
        } else {
            Vec3 centre;
            // "self" centres the burst one block above the caster's position; any other value, or
            // none, centres it on the picked entity's centre or, otherwise, on the hit location.
            if ("self".equals(effect.string("centre").orElse(""))) {
                centre = ctx.caster().m_20182_().m_82520_(0.0, 1.0, 0.0);
            } else {
                HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
                centre = hit instanceof EntityHitResult e
                        ? e.m_82443_().m_20191_().m_82399_() : hit.m_82450_();
            }
            // The centre is copied into a variable that is never reassigned, so the sorting lambda
            // can capture it.
            Vec3 at = centre;
            victims.addAll(SpellTargeting.harmableNear(ctx.caster(), centre, radius));
            victims.removeIf(t -> !valid.test(t));
            // Nearest first, so the cap keeps the closest.
            victims.sort(Comparator.comparingDouble(e -> e.m_20191_().m_272282_(at)));
            // Capped by max_targets and by targets_per_cl × caster level, at least one.
            int cap = Math.max(1, effect.integer("max_targets", 1_000));
            // Example: targets_per_cl 0.5 at CL 5 gives 2.5, which truncates to 2; with the
            // default max_targets of 1000 the cap is 2, and neither term can fall below 1.
            cap = Math.min(cap, (int) Math.max(1.0, effect.number("targets_per_cl", 1_000.0) * ctx.casterLevel()));
            if (victims.size() > cap) {
                victims = new ArrayList<>(victims.subList(0, cap));
            }
            ctx.level().m_8767_(ParticleTypes.f_235898_, centre.f_82479_, centre.f_82480_, centre.f_82481_,
                    40, radius / 3.0, 0.6, radius / 3.0, 0.04);
        }
        boolean acted = false;
        SpellEffects.Context saved = null;
        for (LivingEntity target : victims) {
            if (takes(ctx, effect, target)) {
                if (effect.flag("dust", false)) {
                    target.getPersistentData().m_128356_(DUST, ctx.level().m_46467_() + 20L);
                }
                target.f_19802_ = 0;
                target.m_6469_(ctx.caster().m_269291_().m_269104_(ctx.caster(), ctx.caster()),
                        Math.max(target.m_21233_(), target.m_21223_()) * 10.0F);
                ctx.level().m_8767_(ParticleTypes.f_123746_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 12, 0.3, 0.4, 0.3, 0.05);
                acted = true;
            } else if (effect.params().has("partial_dice")
                    && SpellEffects.resolvedFull(ctx, target, 100.0, false, 1.0).penetration() >= 0.5) {
                // Resisted the kill but not stopped by spell resistance: the
                // partial dice apply, with the save stripped.
                if (saved == null) {
                    // The save-free context is built once, on the first partial hit, and reused
                    // for every later victim in the loop.
                    saved = withoutSave(ctx);
                }
                JsonObject partial = new JsonObject();
                // Wraps the partial dice in a throwaway feature so averageDamage computes it like
                // any other damage effect; 1d1 is used only if the key has no string value.
                partial.addProperty("dice", effect.string("partial_dice").orElse("1d1"));
                partial.addProperty("scaling_per_cl", effect.number("partial_bonus_per_cl", 0.0));
                SpellEffects.harm(ctx, target, SpellEffects.damageTo(saved, target,
                        SpellEffects.averageDamage(new FeatureSpec("pathcraft:partial", partial),
                        ctx.casterLevel()), false));
                acted = true;
            }
        }
        if (acted) {
            // The sound plays once for the whole cast, and only when at least one victim was
            // killed or took partial damage.
            ctx.level().m_5594_(null, ctx.caster().m_20183_(), SoundEvents.f_12556_, SoundSource.PLAYERS, 0.15F, 1.6F);
        }
        return acted;
    }

    /**
     * Domination: the aimed mob, subject to {@link #takes}, is handed to
     * {@code Dominion} for {@code seconds_per_cl × CL}. A resisting mob still
     * counts as a cast.
     */
    static boolean dominate(SpellEffects.Context ctx, FeatureSpec effect) {
        Optional<LivingEntity> aimed = SpellTargeting.aimed(ctx.caster(), ctx.range(),
                t -> t instanceof Mob && SpellTargeting.mayHarm(ctx.caster(), t));
        if (aimed.isEmpty()) {
            SpellEffects.shineOut(ctx, ParticleTypes.f_123809_);
            return false;
        }
        // The cast cannot fail, because the aim filter accepted only Mob instances.
        Mob mob = (Mob) aimed.get();
        SpellEffects.trail(ctx, mob.m_20191_().m_82399_(), ParticleTypes.f_123809_);
        if (!takes(ctx, effect, mob)) {
            ctx.caster().m_5661_(Component.m_237110_(
                    "pathcraft.spell.dominate.resists", mob.m_5446_()), true);
            // A resisting mob still returns true, so the cast counts as made even though no
            // control was taken.
            return true;
        }
        long until = ctx.level().m_46467_() + Math.round(
                effect.number("seconds_per_cl", 120.0) * ctx.casterLevel() * 20.0);
        Dominion.dominate(mob, ctx.caster(), until, effect.integer("max_active", 1));
        ctx.level().m_8767_(ParticleTypes.f_123750_, mob.m_20185_(),
                mob.m_20186_() + mob.m_20206_() + 0.3, mob.m_20189_(), 6, 0.3, 0.2, 0.3, 0.0);
        return true;
    }

    /** The same spell with its save stripped — for the partial dice. */
    private static SpellEffects.Context withoutSave(SpellEffects.Context ctx) {
        var spell = ctx.spell();
        // Copies every field of the spell except the save, which is replaced with an empty
        // Optional, so the resulting context resolves damage as if no save were declared.
        var plain = new SpellDef(spell.id(), spell.school(),
                spell.levels(), spell.castingTime(), spell.range(), spell.components(),
                spell.target(), spell.spellResistance(), Optional.empty(),
                spell.effect());
        return new SpellEffects.Context(ctx.caster(), plain, ctx.casterLevel(),
                ctx.spellLevel(), ctx.character(), ctx.asf(), ctx.dcBonus(),
                ctx.metamagic(), ctx.refund());
    }

    private DamageEffects() {}
}
