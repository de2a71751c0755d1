package co.elberio.PathCraft.aggro;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Movement goal for frightened pathfinding mobs: runs along a path away from
 * the fear's source. A mob that finds no such path is marked cornered.
 */
final class FleeGoal extends Goal {

    private static final double SPEED = 1.4;
    /** Minimum distance a refuge must add, in blocks. */
    private static final double MIN_GAIN = 3;

    private final PathfinderMob mob;
    private Path path;

    FleeGoal(PathfinderMob mob) {
        this.mob = mob;
        // Claims only the move flag, so goals using other flags can run alongside.
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!Aggro.frightened(mob)) return false;
        long now = mob.m_9236_().m_46467_();
        if (Aggro.cornered(mob, now)) return false;
        // only flee while on the ground or in water
        Optional<LivingEntity> source = Aggro.source(mob);
        // A mob in mid-air does not start fleeing.
        if (source.isEmpty() || !(mob.m_20096_() || mob.m_20069_())) return false;
        path = pathAway(source.get().m_20182_());
        // no way out: the mob stands its ground for a while
        if (path == null) { Aggro.markCornered(mob, now); return false; }
        return true;
    }

    /**
     * Tries eight random directions within 70 degrees of straight away, 8 to
     * 14 blocks out, and keeps the path whose end adds the most squared
     * distance from the threat, if that beats {@code MIN_GAIN} squared.
     */
    private Path pathAway(Vec3 from) {
        Vec3 away = mob.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
        RandomSource random = mob.m_217043_();
        // A source directly above or below gives no horizontal direction, so a random bearing is
        // used.
        Vec3 flee = away.m_82556_() < 1.0e-4
                ? new Vec3(1, 0, 0).m_82524_((float) (random.m_188500_() * Math.PI * 2))
                : away.m_82541_();
        double baseline = from.m_82557_(mob.m_20182_());
        // gains are compared as squared distances
        Path bestPath = null;
        // Starts at 9, the square of MIN_GAIN, and gains are differences of squared distances. A
        // mob 5 blocks off (25) reaching 6 blocks (36) gains 11 and qualifies.
        double bestGain = MIN_GAIN * MIN_GAIN;
        for (int i = 0; i < 8; i++) {
            // (r - 0.5) × 140° gives a bearing from -70 to +70 degrees of straight away.
            Vec3 bearing = flee.m_82524_((float) ((random.m_188500_() - 0.5) * Math.toRadians(140)));
            // From 8 to 14 blocks out.
            double distance = 8 + random.m_188503_(7);
            Path candidate = mob.m_21573_().m_7864_(
                    BlockPos.m_274561_(mob.m_20185_() + bearing.f_82479_ * distance,
                            mob.m_20186_(),
                            mob.m_20189_() + bearing.f_82481_ * distance), 1);
            // Empty paths have no end node to measure.
            if (candidate == null || candidate.m_77398_() < 1) continue;
            Node end = candidate.m_77395_();
            // The end node is measured at its block centre on x and z.
            double gain = from.m_82531_(end.f_77271_ + 0.5, end.f_77272_, end.f_77273_ + 0.5) - baseline;
            if (gain > bestGain) { bestGain = gain; bestPath = candidate; }
        }
        return bestPath;
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26536_(path, SPEED);
    }

    @Override
    public boolean m_8045_() {
        // Running stops once the mob is no longer frightened or the path is done.
        return Aggro.frightened(mob) && !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8041_() {
        // Stopping navigation keeps the mob from finishing the flee path after the goal ends.
        mob.m_21573_().m_26573_();
    }
}
