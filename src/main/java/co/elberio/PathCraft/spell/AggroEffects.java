package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.aggro.Aggro;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The aggro effects: flee, taunt, calm and incite. Picks the aimed foe or
 * everyone harmable within a radius of the caster or the aimed point, screens
 * them through {@link Aggro#affectable} and a {@code max_cr} fence, resolves
 * each duration through the target's save, and hands the affected mobs to
 * {@link Aggro}.
 */
final class AggroEffects {

    static boolean apply(SpellEffects.Context ctx, FeatureSpec effect) {
        // A missing or unknown mode means flee.
        var mode = switch (effect.string("mode").orElse("flee")) {
            case "taunt" -> Aggro.Mode.TAUNT;
            case "calm" -> Aggro.Mode.CALM;
            case "incite" -> Aggro.Mode.INCITE;
            default -> Aggro.Mode.FLEE;
        };
        // A positive radius hits an area; otherwise only the single aimed foe is chosen.
        double radius = effect.number("radius_blocks", 0);
        List<LivingEntity> victims = new ArrayList<>();
        if (radius > 0) {
            Vec3 centre;
            if (effect.flag("around_caster", false)) {
                centre = ctx.caster().m_20182_();
            } else { // around the aimed point, or the feet of the aimed-at mob
                HitResult pick = SpellTargeting.pick(ctx.caster(), ctx.range());
                centre = pick instanceof EntityHitResult e ? e.m_82443_().m_20182_() : pick.m_82450_();
            }
            victims.addAll(SpellTargeting.harmableNear(ctx.caster(), centre, radius));
        } else {
            // The single aimed target must also pass mayHarm.
            SpellTargeting.aimed(ctx.caster(), ctx.range(),
                    t -> SpellTargeting.mayHarm(ctx.caster(), t)).ifPresent(victims::add);
        }
        // only what Aggro.affectable allows:
        victims.removeIf(v -> !Aggro.affectable(v));
        // CR fence: the lower of max_cr and max_cr_fraction times caster level
        double maxCr = Math.min(effect.number("max_cr", 1E09),
                effect.number("max_cr_fraction", 1E09) * ctx.casterLevel());
        // A mob with no challenge rating counts as 0. For example max_cr 5, max_cr_fraction 0.5
        // and caster level 6 give a fence of min(5, 3) = 3.
        victims.removeIf(v -> SpellEffects.challengeRating(v).orElse(0.0) > maxCr);

        // Same formula as the aftermath: base plus per-level seconds, capped by max_seconds,
        // effectively uncapped by default.
        double seconds = Math.min(effect.number("max_seconds", 1E09),
                effect.number("seconds", 0) + effect.number("seconds_per_cl", 0) * ctx.casterLevel());
        boolean any = false;
        for (var victim : victims) {
            // duration after the victim's save
            int ticks = SpellEffects.resolved(ctx, victim, seconds * 20 * ctx.asf(), false, 1);
            // Targets that aren't Mobs, and mobs whose save leaves under one tick, are skipped,
            // yet they still count toward the return value.
            if (ticks < 1 || !(victim instanceof Mob mob)) continue;
            // An absolute game-time deadline, not a remaining count.
            long until = ctx.level().m_46467_() + ticks;
            switch (mode) {
                case FLEE -> Aggro.flee(mob, ctx.caster(), until);
                case TAUNT -> Aggro.taunt(mob, ctx.caster(), until);
                case CALM -> Aggro.calm(mob, ctx.caster(), until);
                case INCITE -> Aggro.incite(mob, ctx.caster(), until);
            }
            puff(ctx, mob, mode);
            any = true;
        }
        // The miss particles show only for a single-target cast that found nobody.
        if (!any && radius <= 0 && victims.isEmpty()) SpellEffects.shineOut(ctx, ParticleTypes.f_123809_);
        // True once anyone passed screening, even if every save negated the effect.
        return !victims.isEmpty();
    }

    /** The mode's particle above the affected mob. */
    private static void puff(SpellEffects.Context ctx, Mob mob,
                             Aggro.Mode mode) {
        ParticleOptions particle = switch (mode) {
            case FLEE -> ParticleTypes.f_123762_;
            case TAUNT -> ParticleTypes.f_123792_;
            case CALM -> ParticleTypes.f_123750_;
            case INCITE -> ParticleTypes.f_123746_;
        };
        ctx.level().m_8767_(particle, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.2, mob.m_20189_(),
                6, 0.25, 0.15, 0.25, 0.02);
    }

    private AggroEffects() {}
}
