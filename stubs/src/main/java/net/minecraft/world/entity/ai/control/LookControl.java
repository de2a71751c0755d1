// Stand-in for Minecraft 1.20.1: LookControl, turns a mob's head toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_; // mob
    protected double f_24941_, f_24942_, f_24943_; // wantedX, wantedY, wantedZ
    protected boolean looking;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    /** setLookAt(entity, yMax, xMax): aim at the entity's eyes. */
    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_(), yMax, xMax); }

    /** setLookAt(x, y, z, yMax, xMax) */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        f_24941_ = x; f_24942_ = y; f_24943_ = z; looking = true;
    }

    /** tick: the head (and body) turn fully toward the wanted point. */
    public void m_8128_() {
        if (!looking) return;
        looking = false;
        double dx = f_24941_ - f_24937_.m_20185_(), dz = f_24943_ - f_24937_.m_20189_();
        double dy = f_24942_ - f_24937_.m_20188_();
        // yMax and xMax are ignored, so the head snaps fully; Minecraft turns it by at most those
        // limits per tick.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI);
        f_24937_.f_20885_ = yaw;
        f_24937_.m_146926_(pitch);
    }
}
