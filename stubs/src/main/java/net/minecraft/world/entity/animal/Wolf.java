// Stand-in for Minecraft 1.20.1: Wolf, a tamable, neutral animal.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Wolf extends net.minecraft.world.entity.TamableAnimal implements net.minecraft.world.entity.NeutralMob {
    private UUID angryAt;

    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    @Override
    public void m_6710_(LivingEntity target) {
        super.m_6710_(target);
        if (m_5448_() != null) angryAt = m_5448_().m_20148_();
    }

    @Override
    public void m_21662_() { angryAt = null; m_6710_(null); }

    /**
     * Compares only the UUID, without Minecraft's canAttack and universal-anger checks.
     */
    @Override
    public boolean m_21674_(LivingEntity e) { return e.m_20148_().equals(angryAt); }
}
