package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.party.Parties;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Spell-range and target lookup shared by spell effects: how far a spell
 * reaches and what living thing is aimed at.
 */
public final class SpellTargeting {

    /** Level-scaled spell ranges (`close`/`medium`/`long` are not fixed
     *  distances): `close` grows every second caster level; `medium`/`long` grow
     *  every level, up to a cap. */
    public static double rangeBlocks(String range, int casterLevel) {
        return switch (range) {
            case "self" -> 0.0;
            case "touch" -> 3.0;
            // Integer division steps the bonus every second level: caster level 5 gives 7.5 + 1.5
            // * 2 = 10.5 blocks, and level 4 gives the same.
            case "close" -> 7.5 + 1.5 * (casterLevel / 2);
            // Level 5 gives 30 + 15 = 45 blocks; the 64 cap first applies at level 12, where 30 +
            // 36 = 66.
            case "medium" -> Math.min(64.0, 30.0 + 3.0 * casterLevel);
            // Level 0 gives 120 blocks, and from level 1 (120 + 12 = 132) the result is always the
            // 128 cap.
            case "long" -> Math.min(128.0, 120.0 + 12.0 * casterLevel);
            // A range that is neither a keyword nor a number throws NumberFormatException, and a
            // null range throws NullPointerException from the switch.
            default -> Double.parseDouble(range); // a literal block distance passes through
        };
    }

    /** Aim-assist cone half-angle, in degrees from the look ray, used when there
     *  is no exact hit. */
    public static final double AIM_CONE_DEGREES = 8.0;

    /** When set, {@link #livingTarget} and {@link #aimed} find no target. */
    static boolean selfOnly;

    /**
     * The block or entity the caster's look ray lands on within {@code range}.
     *
     * <p>Block collision uses {@link ClipContext.Block#OUTLINE} — the hitbox a
     * player actually selects, including partial shapes (torches, carpets,
     * fences): a ray through a torch lands on the torch, not on whatever wall
     * shows through its gaps.
     */
    public static HitResult pick(ServerPlayer caster, double range) {
        Vec3 from = caster.m_146892_();
        Vec3 to = from.m_82549_(caster.m_20154_().m_82490_(range));
        BlockHitResult block = caster.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, caster));
        // Squared distance, so a miss uses range * range to stay in the same units; an entity only
        // counts if it is nearer than this, so walls hide entities behind them.
        double blockDist = block.m_6662_() == HitResult.Type.MISS
                ? range * range : from.m_82557_(block.m_82450_());

        // The caster's box swept along the look ray and grown by a block, so entities whose boxes
        // only poke into the ray's path are still tested.
        AABB sweep = caster.m_20191_().m_82369_(caster.m_20154_().m_82490_(range)).m_82400_(1.0);
        EntityHitResult entity = ProjectileUtil.m_37287_(caster, from, to, sweep,
                e -> !e.m_5833_() && e.m_6087_() && e != caster, blockDist);
        // The entity wins because it was already limited to lie in front of the block hit.
        return entity != null ? entity : block;
    }

    /**
     * The target a spell or skill aims at: the ray first, then, when aim assist
     * is enabled in the config and nothing valid was hit exactly, the most
     * on-axis matching living entity within {@link #AIM_CONE_DEGREES} of the look
     * ray. {@code valid} filters both the exact hit and the cone candidates.
     */
    public static Optional<LivingEntity> aimed(ServerPlayer caster, double range,
                                               Predicate<LivingEntity> valid) {
        // Checked here as well because the cone fallback below does not look at selfOnly.
        if (selfOnly) return Optional.empty();
        Optional<LivingEntity> exact = livingTarget(caster, range).filter(valid);
        // An exact hit that fails valid still falls through to the cone search when aim assist is
        // on.
        if (exact.isPresent() || !PathCraftConfig.AIM_ASSIST.get()) return exact;
        return inCone(caster, range, AIM_CONE_DEGREES, valid);
    }

    /**
     * The living thing nearest the caster's look ray within {@code halfAngleDegrees},
     * in line of sight and within {@code range} of the caster's eyes. Among
     * candidates it prefers the one most on-axis (smallest angle from the ray),
     * breaking ties toward the nearer.
     */
    public static Optional<LivingEntity> inCone(ServerPlayer caster, double range,
                                                double halfAngleDegrees,
                                                Predicate<LivingEntity> valid) {
        Vec3 look = caster.m_20154_();
        // At 8 degrees this is about 0.990; a larger cosine means closer to the look ray.
        double minCos = Math.cos(Math.toRadians(halfAngleDegrees));
        LivingEntity best = null;
        // Below any real cosine, so the first candidate that passes the checks is always taken.
        double bestCos = -2.0;     // greater = more on-axis
        double bestDist = Double.MAX_VALUE;
        // The box query is a cube of side 2 * range; the distance check below trims it to a
        // sphere.
        for (LivingEntity e : caster.m_9236_().m_6443_(LivingEntity.class,
                caster.m_20191_().m_82400_(range),
                c -> c != caster && c.m_6084_() && !c.m_5833_() && valid.test(c))) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(caster.m_146892_());
            double dist = to.m_82553_();
            // the mob must be within the aim range (allowing for its own half-width)
            if (dist > range + e.m_20205_() / 2.0 || dist < 1.0e-6) continue;
            double cos = to.m_82541_().m_82526_(look);
            if (cos < minCos) continue;          // outside the cone
            if (!caster.m_142582_(e)) continue; // not reachable (wall between)
            // Cosines within 1e-9 count as equal, so float noise cannot beat a nearer target.
            if (cos > bestCos + 1.0e-9
                    || (Math.abs(cos - bestCos) <= 1.0e-9 && dist < bestDist)) {
                best = e;
                bestCos = cos;
                bestDist = dist;
            }
        }
        return Optional.ofNullable(best);
    }

    /** The entity the caster's ray lands on within {@code range}, if it is
     *  a {@link LivingEntity} — else empty. */
    public static Optional<LivingEntity> livingTarget(ServerPlayer caster, double range) {
        if (selfOnly) return Optional.empty();
        HitResult hit = pick(caster, range);
        return hit instanceof EntityHitResult e && e.m_82443_() instanceof LivingEntity target
                ? Optional.of(target) : Optional.empty();
    }

    /** Whether a harmful spell from {@code caster} may affect {@code target}: never
     *  the caster, dead or spectating entities; with friendly fire on, anything
     *  else; otherwise no players and no party allies. */
    public static boolean mayHarm(ServerPlayer caster, LivingEntity target) {
        // These checks run before the friendly-fire setting, so even with friendly fire on, the
        // caster and dead or spectating entities are never harmed.
        if (target == caster || !target.m_6084_() || target.m_5833_()) return false;
        if (PathCraftConfig.FRIENDLY_FIRE.get()) return true;
        return !(target instanceof Player) && !Parties.isAlly(caster, target);
    }

    /** The nearest harmable enemy in line of sight, within {@code range} and
     *  roughly in front of the caster's look direction. */
    public static Optional<LivingEntity> nearestHostileAhead(ServerPlayer caster, double range) {
        Vec3 look = caster.m_20154_();
        List<LivingEntity> candidates = caster.m_9236_().m_6443_(LivingEntity.class,
                caster.m_20191_().m_82400_(range),
                c -> c instanceof Enemy && mayHarm(caster, c)
                        && EntitySelector.f_20408_.test(c)
                        && caster.m_142582_(c));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            Vec3 to = e.m_146892_().m_82546_(caster.m_146892_());
            double dist = to.m_82553_();
            // A dot product above 0.5 keeps targets within 60 degrees of the look direction,
            // measured eye to eye.
            if (dist <= range && to.m_82541_().m_82526_(look) > 0.5 && dist < bestDist) {
                best = e;
                bestDist = dist;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Every living thing within {@code radius} of {@code centre} that the caster
     *  may harm, filtered by {@link #mayHarm}. */
    public static List<LivingEntity> harmableNear(ServerPlayer caster, Vec3 centre, double radius) {
        // The cube query is refined by squared distance from the centre to the nearest point of
        // each bounding box, so an entity only partly inside the radius counts.
        AABB box = new AABB(centre, centre).m_82400_(radius);
        return caster.m_9236_().m_6443_(LivingEntity.class, box,
                e -> mayHarm(caster, e) && e.m_20191_().m_272282_(centre) <= radius * radius);
    }

    /** Every living thing within {@code radius} of {@code centre}, with no
     *  harm check. */
    public static List<LivingEntity> creaturesNear(ServerPlayer caster, Vec3 centre, double radius) {
        // No mayHarm check, so the caster and allies are included; only entities that are alive
        // count.
        return caster.m_9236_().m_6443_(LivingEntity.class, new AABB(centre, centre).m_82400_(radius),
                e -> e.m_6084_() && e.m_20191_().m_272282_(centre) <= radius * radius);
    }

    private SpellTargeting() {}
}
