/*
 * Runs the gust spell effect in three steps: a pass over creatures near the caster, then a pass
 * over nearby blocks when the context allows block changes, then particles and a sound that play
 * whether or not anything changed. The result is true when any creature or block was affected.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.model.FeatureSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class GustEffects {
    /** Pushes harmable creatures away from the caster, puts out burning creatures and,
     *  where blocks may change, clears tagged blocks nearby. */
    static boolean gust(SpellEffects.Context ctx, FeatureSpec effect) {
        double radius = effect.number("radius_blocks", 6);
        double push = effect.number("push", 1.0);
        Vec3 centre = ctx.caster().m_20182_();
        boolean acted = false;
        for (LivingEntity e : SpellTargeting.creaturesNear(ctx.caster(), centre, radius)) {
            // the wind puts out any burning creature, friend or foe
            if (e.m_6060_()) { e.m_20095_(); acted = true; }
            // Fire is put out before this check, so allies still get extinguished; only harmable
            // creatures are pushed.
            if (!SpellTargeting.mayHarm(ctx.caster(), e)) continue;
            // The direction is given as centre minus target and only x and z are passed, so the
            // push runs horizontally away from the caster.
            e.m_147240_(push, centre.f_82479_ - e.m_20185_(), centre.f_82481_ - e.m_20189_());
            e.f_19864_ = true; // send the knockback to the client now
            acted = true;
        }
        if (SpellEffects.mayChangeBlocks(ctx)) {
            // The box spans 2 blocks below to 3 above the caster and is trimmed by squared 3D
            // distance; radius 6 gives r = 6 and at most 13 × 6 × 13 = 1014 positions checked.
            int r = (int) Math.ceil(radius);
            BlockPos at = ctx.caster().m_20183_();
            for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-r, -2, -r), at.m_7918_(r, 3, r))) {
                if (pos.m_123331_(at) > radius * radius) continue;
                if (ctx.level().m_8055_(pos).m_204336_(BlockTags.f_13076_)
                        && SpellEffects.mayPlace(ctx, pos)) {
                    ctx.level().m_7471_(pos, false);
                    acted = true;
                }
            }
        }
        ctx.level().m_8767_(ParticleTypes.f_123796_,
                centre.f_82479_, centre.f_82480_ + 0.6, centre.f_82481_, 40,
                radius / 3, 0.3, radius / 3, 0.15);
        ctx.level().m_5594_(null, ctx.caster().m_20183_(), SoundEvents.f_12230_,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        return acted;
    }

    private GustEffects() {}
}
