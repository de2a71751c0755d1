// Stand-in for Minecraft 1.20.1: NeutralMob, a mob that is angry only when provoked.
package net.minecraft.world.entity;

public interface NeutralMob {
    /** stopBeingAngry */
    void m_21662_();
    /** isAngryAt */
    boolean m_21674_(LivingEntity e);
}
