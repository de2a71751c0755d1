/*
 * Arrows that join a server level are recorded in a shared static list, with tuning read from the
 * feature, when their owner is a server player holding an item with a pathcraft:seeking feature.
 * At the END phase of each server tick, every recorded arrow is either dropped or steered. pick
 * keeps the current target or scans for a new one, and steer rotates the arrow's vector toward it
 * by at most the turn angle. The list is cleared when the server stops, and seeking reports
 * whether an arrow is in it.
 */
package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.BoltMath;
import co.elberio.PathCraft.rules.Seeking;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Steers arrows shot while holding a {@code pathcraft:seeking} weapon toward nearby enemies. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SeekingArrows {

    /**
     * Per-arrow state. cone and turn are stored in radians converted from the feature's degrees,
     * so cone_degrees 30 becomes about 0.524.
     */
    private static final class Seeker {
        final AbstractArrow arrow;
        final ServerPlayer owner;
        final double range;
        final double cone;

        /**
         * Largest angle per tick handed to Seeking.steer; the default of 8 degrees is about 0.140
         * radians.
         */
        final double turn;
        /** Locked-on target; steering stays on it while it is alive and within twice the range. */
        UUID target;

        /**
         * Missing keys fall back to range 12, cone 30 degrees and turn 8 degrees.
         */
        Seeker(AbstractArrow arrow, ServerPlayer owner, FeatureSpec spec) {
            this.arrow = arrow;
            this.owner = owner;
            this.range = spec.number("range", 12.0);
            this.cone = Math.toRadians(spec.number("cone_degrees", 30.0));
            this.turn = Math.toRadians(spec.number("turn_degrees", 8.0));
        }
    }

    /**
     * Added to by onJoin, pruned by onServerTick, read by seeking and emptied on server stop; no
     * locking is used.
     */
    private static final List<Seeker> SEEKERS = new ArrayList<>();
    /**
     * An arrow whose f_19797_ exceeds this is dropped.
     */
    private static final int MAX_AGE = 200;
    /**
     * An arrow whose m_20184_ vector is shorter than this is dropped.
     */
    private static final double STUCK = 0.3;

    /** The held weapon's seeking feature, if it has one. */
    static Optional<FeatureSpec> held(ServerPlayer player) {
        // Hands are checked in InteractionHand.values() order, and the first hand with a seeking
        // feature decides.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41619_() || !stack.m_41782_()) continue;
            // Only the first matching feature of a stack is used.
            Optional<FeatureSpec> found = ItemAbilities.features(stack).stream()
                    .filter(f -> f.is("pathcraft:seeking"))
                    .findFirst();
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    // A player-shot arrow seeks while the seeking weapon is held; tridents are excluded.
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Nothing is recorded while the level's f_46443_ flag is set.
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (arrow instanceof ThrownTrident) return;
        // Arrows with no owner, or an owner that is not a ServerPlayer, never seek.
        if (!(arrow.m_19749_() instanceof ServerPlayer owner)) return;
        // Tuning is read once here, so swapping items after the shot does not change it.
        held(owner).ifPresent(spec -> SEEKERS.add(new Seeker(arrow, owner, spec)));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SEEKERS.isEmpty()) return;
        // One pass both prunes and steers: returning true removes the seeker, false keeps it.
        SEEKERS.removeIf(seeker -> {
            AbstractArrow arrow = seeker.arrow;
            if (arrow.m_213877_() || arrow.f_19797_ > MAX_AGE
                    || arrow.m_20184_().m_82553_() < STUCK) {
                return true;
            }
            // Arrows outside a ServerLevel are dropped without steering.
            if (arrow.m_9236_() instanceof ServerLevel level) {
                steer(level, seeker);
                return false;
            }
            return true;
        });
    }

    /** Whether {@code arrow} is currently being steered. */
    public static boolean seeking(net.minecraft.world.entity.projectile.AbstractArrow arrow) {
        // Identity comparison over a linear scan of the list.
        return SEEKERS.stream().anyMatch(s -> s.arrow == arrow);
    }

    private static LivingEntity pick(ServerLevel level, Seeker seeker) {
        AbstractArrow arrow = seeker.arrow;
        if (seeker.target != null) {
            Entity kept = level.m_8791_(seeker.target);
            if (kept instanceof LivingEntity living && living.m_6084_()
                    && living.m_20182_().m_82554_(arrow.m_20182_()) <= seeker.range * 2) {
                return living;
            }
            seeker.target = null;
        }
        Vec3 v = arrow.m_20184_();
        BoltMath.Vec direction = new BoltMath.Vec(v.f_82479_, v.f_82480_, v.f_82481_);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The cube's corners lie farther than range, so the distance check below trims candidates
        // to a sphere.
        AABB box = new AABB(arrow.m_20182_(), arrow.m_20182_()).m_82400_(seeker.range);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> e instanceof Enemy && SpellTargeting.mayHarm(seeker.owner, e))) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(arrow.m_20182_());
            double distance = to.m_82553_();
            // The cheap distance test runs before the cone test and the ray trace.
            if (distance > seeker.range || distance >= bestDistance) continue;
            if (!Seeking.inCone(direction,
                    new BoltMath.Vec(to.f_82479_, to.f_82480_, to.f_82481_), seeker.cone)) continue;
            // Block colliders block the line, fluids do not; any result other than MISS rejects
            // the candidate.
            if (level.m_45547_(new ClipContext(arrow.m_20182_(),
                    e.m_20191_().m_82399_(), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, arrow)).m_6662_() != HitResult.Type.MISS) continue;
            best = e;
            bestDistance = distance;
        }
        // The lock is kept by UUID and resolved again through the level on each tick.
        if (best != null) seeker.target = best.m_20148_();
        return best;
    }

    private static void steer(ServerLevel level, Seeker seeker) {
        LivingEntity target = pick(level, seeker);
        if (target == null) return;
        AbstractArrow arrow = seeker.arrow;
        Vec3 v = arrow.m_20184_();
        Vec3 to = target.m_20191_().m_82399_().m_82546_(arrow.m_20182_());
        BoltMath.Vec turned = Seeking.steer(new BoltMath.Vec(v.f_82479_, v.f_82480_, v.f_82481_),
                new BoltMath.Vec(to.f_82479_, to.f_82480_, to.f_82481_), seeker.turn);
        arrow.m_20334_(turned.x(), turned.y(), turned.z());
        arrow.f_19864_ = true;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SEEKERS.clear();
    }

    private SeekingArrows() {
    }
}
