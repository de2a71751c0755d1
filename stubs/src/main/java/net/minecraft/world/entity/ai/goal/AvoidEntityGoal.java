// Stand-in for Minecraft 1.20.1: AvoidEntityGoal, keeps a mob away from nearby entities of a class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_; // mob
    protected final Class<T> f_25019_; // avoidClass
    private final float maxDist;
    private final double walkSpeed;
    protected T f_25016_; // toAvoid

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed) {
        this.f_25015_ = mob;
        this.f_25019_ = avoidClass;
        this.maxDist = maxDist;
        // sprintSpeed is ignored, so the mob always walks; Minecraft switches to it when the
        // avoided entity is within 7 blocks.
        this.walkSpeed = walkSpeed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        f_25016_ = f_25015_.m_9236_().m_6443_(f_25019_, f_25015_.m_20191_().m_82377_(maxDist, 3.0, maxDist), e -> e != f_25015_)
            .stream().min(java.util.Comparator.comparingDouble(f_25015_::m_20280_)).orElse(null);
        return f_25016_ != null;
    }

    @Override
    public boolean m_8045_() { return !f_25015_.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() {
        Vec3 away = f_25015_.m_20182_().m_82546_(f_25016_.m_20182_()).m_82541_().m_82490_(maxDist);
        Vec3 to = f_25015_.m_20182_().m_82549_(away);
        f_25015_.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, walkSpeed);
    }

    @Override
    public void m_8041_() { f_25016_ = null; }
}
