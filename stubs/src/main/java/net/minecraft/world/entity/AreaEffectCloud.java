// Stand-in for Minecraft 1.20.1: AreaEffectCloud, a lingering cloud that gives its effects to
// living entities inside its radius every few ticks until its duration runs out.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private LivingEntity owner;
    private ParticleOptions particle;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    @SuppressWarnings("unchecked")
    public AreaEffectCloud(Level level, double x, double y, double z) {
        this((EntityType<AreaEffectCloud>) EntityType.m_20632_("minecraft:area_effect_cloud").orElseThrow(), level);
        m_6034_(x, y, z);
    }

    public void m_19712_(float r) { radius = r; }
    public void m_19734_(int d) { duration = d; }
    public int m_19748_() { return duration; }
    public void m_19718_(LivingEntity o) { owner = o; }
    public LivingEntity m_19749_() { return owner; }
    public void m_19724_(ParticleOptions p) { particle = p; }
    public void m_19716_(MobEffectInstance e) { effects.add(e); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (level() == null || level().f_46443_) return;
        if (f_19797_ >= waitTime + duration) { m_146870_(); return; }
        // Every fifth tick each entity inside gets the effects again. Unlike the game, no
        // per-entity reapplication delay is kept, the radius never shrinks and instant effects are
        // not applied at once.
        if (f_19797_ < waitTime || f_19797_ % 5 != 0 || effects.isEmpty()) return;
        AABB box = m_20191_().m_82377_(radius, 0.5, radius);
        for (LivingEntity e : level().m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > radius * radius) continue;
            for (MobEffectInstance inst : effects) {
                e.m_147207_(new MobEffectInstance(inst.m_19544_(), Math.max(inst.m_19557_() / 4, 1), inst.m_19564_(),
                    inst.m_19571_(), inst.m_19572_()), this);
            }
        }
    }
}
