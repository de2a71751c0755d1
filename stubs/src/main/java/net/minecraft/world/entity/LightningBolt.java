// Stand-in for Minecraft 1.20.1: LightningBolt, a strike that may be visual only and has a causing player.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private ServerPlayer cause;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void m_20874_(boolean b) { visualOnly = b; }
    public void m_20879_(ServerPlayer p) { cause = p; }

    /** tick: on its first tick a real (not visual-only) bolt burns and hurts the living within 3 blocks. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (life == 2 && !visualOnly && level() != null && !level().f_46443_) {
            // Unlike the game, only living entities are hit here, no blocks catch fire, and no
            // Forge struck-by-lightning event is posted.
            for (LivingEntity e : level().m_6443_(LivingEntity.class, m_20191_().m_82400_(3.0), LivingEntity::m_6084_)) {
                if (e == cause) continue;
                e.m_20254_(8);
                e.m_6469_(new net.minecraft.world.damagesource.DamageSource(LIGHTNING, this, cause), 5.0F);
            }
        }
        if (--life < 0) m_146870_();
    }

    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> LIGHTNING =
        net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_,
            new net.minecraft.resources.ResourceLocation("minecraft", "lightning_bolt"));
}
