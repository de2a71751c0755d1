// Stand-in for Minecraft 1.20.1: ProjectileUtil, ray tests against entities.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /** getEntityHitResult(level, ...): the first entity in the box, matching the filter, that the segment crosses. */
    public static EntityHitResult m_37304_(net.minecraft.world.level.Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity e : level.m_6249_(projectile, box, filter)) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (clip.isPresent() && from.m_82557_(clip.get()) < best) { best = from.m_82557_(clip.get()); found = e; }
        }
        return found == null ? null : new EntityHitResult(found, found.m_20182_());
    }

    /** getEntityHitResult: the nearest entity in the box, matching the filter, whose box the segment crosses. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : shooter.level().m_6249_(shooter, box, filter)) {
            // Grows every box by 0.3, where the game uses each entity's pick radius, and has no
            // special rule for entities riding with the shooter.
            AABB bb = e.m_20191_().m_82400_(0.3);
            Optional<Vec3> clip = bb.m_82371_(from, to);
            if (bb.m_82390_(from)) {
                if (best >= 0.0) { found = e; at = clip.orElse(from); best = 0.0; }
            } else if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best || best == 0.0 && found == null) { found = e; at = clip.get(); best = d; }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }
}
