// Stand-in for Minecraft 1.20.1: PathNavigation. A path is a straight line to the target (or none); each tick
// the mob steps along it at its movement speed times the speed modifier.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Blocks are never checked and the mob's position is set directly each tick, unlike Minecraft,
 * which searches a node path around obstacles and steers the mob through its move control.
 */
public abstract class PathNavigation {
    protected final Mob f_26494_; // mob
    protected final Level f_26495_; // level
    private Vec3 target;
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        speedModifier = speed;
        return true;
    }

    /** moveTo(entity, speed): follows the entity while it lives. */
    public boolean m_5624_(Entity e, double speed) {
        target = e.m_20182_();
        targetEntity = e;
        speedModifier = speed;
        return true;
    }

    /** createPath(pos, accuracy): the straight line from the mob's block to the target block. */
    public net.minecraft.world.level.pathfinder.Path m_7864_(net.minecraft.core.BlockPos pos, int accuracy) {
        if (pos == null) return null;
        net.minecraft.core.BlockPos from = f_26494_.m_20183_();
        // The accuracy argument is ignored and a path is always returned here, unlike Minecraft,
        // which gives null when the block cannot be reached.
        return new net.minecraft.world.level.pathfinder.Path(java.util.List.of(
            new net.minecraft.world.level.pathfinder.Node(from.m_123341_(), from.m_123342_(), from.m_123343_()),
            new net.minecraft.world.level.pathfinder.Node(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())));
    }

    /** moveTo(path, speed): walks to the path's end; no path means stop. */
    public boolean m_26536_(net.minecraft.world.level.pathfinder.Path path, double speed) {
        if (path == null || path.m_77395_() == null) { m_26573_(); return false; }
        net.minecraft.world.level.pathfinder.Node end = path.m_77395_();
        return m_26519_(end.f_77271_ + 0.5, end.f_77272_, end.f_77273_ + 0.5, speed);
    }

    /** stop */
    public void m_26573_() { target = null; targetEntity = null; }
    /** isDone */
    public boolean m_26571_() { return target == null; }

    /** tick */
    public void m_7638_() {
        if (target == null) return;
        if (targetEntity != null) {
            if (targetEntity.m_213877_()) { m_26573_(); return; }
            target = targetEntity.m_20182_();
        }
        Vec3 at = f_26494_.m_20182_();
        Vec3 to = target.m_82546_(at);
        double dist = to.m_82553_();
        double step = Math.max(0.05, speedModifier * (f_26494_.m_21204_().m_22171_(Attributes.f_22279_) ? f_26494_.m_21133_(Attributes.f_22279_) : 0.25));
        double stopAt = targetEntity == null ? 0.0 : (f_26494_.m_20205_() + targetEntity.m_20205_()) / 2.0 + 0.5;
        if (dist <= stopAt) return;
        if (dist - stopAt <= Math.max(step, 0.5)) {
            Vec3 end = targetEntity == null ? target : at.m_82549_(to.m_82490_((dist - stopAt) / dist));
            f_26494_.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
            if (targetEntity == null) target = null;
            return;
        }
        Vec3 next = at.m_82549_(to.m_82490_(step / dist));
        f_26494_.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        f_26494_.m_146922_((float) (Math.atan2(to.f_82481_, to.f_82479_) * 180.0 / Math.PI) - 90.0F);
    }
}
