// Stand-in for Minecraft 1.20.1: ThrownPotion, a thrown splash or lingering potion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    @Override
    protected Item m_7881_() { return Items.f_42736_; }

    @Override
    protected float m_7139_() { return 0.05F; }

    /** onHit: the splash reaches living entities within 4 blocks, weaker with distance (full for the one hit). */
    @Override
    protected void m_6532_(net.minecraft.world.phys.HitResult hit) {
        super.m_6532_(hit);
        if (level().f_46443_) return;
        // Every potion splashes here: there is no lingering cloud, no plain-water handling and no
        // splash particles, all of which the game adds.
        java.util.List<net.minecraft.world.effect.MobEffectInstance> effects = net.minecraft.world.item.alchemy.PotionUtils.m_43547_(m_7846_());
        net.minecraft.world.entity.Entity direct = hit instanceof net.minecraft.world.phys.EntityHitResult e ? e.m_82443_() : null;
        for (net.minecraft.world.entity.LivingEntity e : level().m_6443_(net.minecraft.world.entity.LivingEntity.class,
                m_20191_().m_82377_(4.0, 2.0, 4.0), net.minecraft.world.entity.LivingEntity::m_5801_)) {
            double d = m_20280_(e);
            if (d >= 16.0) continue;
            double falloff = e == direct ? 1.0 : 1.0 - Math.sqrt(d) / 4.0;
            for (net.minecraft.world.effect.MobEffectInstance inst : effects) {
                if (inst.m_19544_().m_8093_()) {
                    inst.m_19544_().m_19461_(this, m_19749_(), e, inst.m_19564_(), falloff);
                } else {
                    int duration = (int) (falloff * inst.m_19557_() + 0.5);
                    if (duration > 20) e.m_147207_(new net.minecraft.world.effect.MobEffectInstance(inst.m_19544_(), duration,
                        inst.m_19564_(), inst.m_19571_(), inst.m_19572_()), m_19749_());
                }
            }
        }
        m_146870_();
    }
}
