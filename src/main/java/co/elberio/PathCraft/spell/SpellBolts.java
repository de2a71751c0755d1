package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.entity.PathCraftEntities;
import co.elberio.PathCraft.entity.SpellBoltEntity;
import co.elberio.PathCraft.rules.BoltMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The live spell bolts: projectiles that fly every server tick, may turn
 * toward a target, and resolve against whatever they actually hit.
 *
 * <p>A bolt resolves through its {@link Impact}. When a sealed volley ends
 * without any bolt having acted, its "nothing happened" callback runs.
 */
public final class SpellBolts {

    /** The most bolts flying in one dimension; beyond this a launched bolt is dropped. */
    public static final int MAX_PER_LEVEL = 64;

    /** The longest a bolt may fly, in ticks, before it expires. */
    public static final long MAX_LIFETIME = 100L;

    /**
     * How a bolt resolves. A bolt holds no spell knowledge of its own: it
     * carries an impact rule the launching system wrote.
     */
    public interface Impact {

        /**
         * The bolt has made contact with a creature it can hurt.
         *
         * @return whether the bolt did anything
         */
        boolean onCreature(Bolt bolt, LivingEntity creature, Vec3 at);

        /** The bolt struck a block. */
        default void onBlock(Bolt bolt, Vec3 at) {}

        /** The bolt ran out of flight without finding anything. */
        default void onExpire(Bolt bolt) {}
    }

    /**
     * The life of one casting's bolts.
     *
     * <p>The volley counts the bolts still in flight and those that acted;
     * once it is sealed and the last bolt has ended without any acting, the
     * {@code onNothing} callback runs.
     *
     * <p>It also tracks:
     * <ul>
     *   <li>the <em>exact</em> damage each creature has {@link #damageNow
     *       taken} this volley, so fractions carry over between bolts
     *       instead of being rounded on each one;</li>
     *   <li>the bolts already aimed at each creature, so the volley spreads
     *       instead of stacking on one target.</li>
     * </ul>
     */
    public static final class Volley {
        private final Runnable onNothing;
        private int live;
        private int acted;
        private boolean sealed;
        private boolean settled;
        private final Map<UUID, Integer> claims = new HashMap<>();
        private final Map<UUID, Double> exact = new HashMap<>();
        private final Map<UUID, Integer> applied = new HashMap<>();

        public Volley(Runnable onNothing) {
            this.onNothing = onNothing;
        }

        /**
         * Close the casting: no more bolts are coming. If every bolt has
         * already ended, the outcome settles now; otherwise the last
         * bolt to end settles it.
         */
        public void seal() {
            sealed = true;
            settle();
        }

        /** A bolt has joined the volley. */
        void join() {
            live++;
        }

        /**
         * A bolt has reached an end.
         * @param didSomething whether it acted on what it struck
         */
        void end(boolean didSomething) {
            live--;
            if (didSomething) {
                acted++;
            }
            settle();
        }

        private void settle() {
            // The outcome waits until the volley is sealed and no bolt is in flight. The settled
            // flag makes the callback run at most once, even when seal() is called again.
            if (settled || !sealed || live > 0) {
                return;
            }
            settled = true;
            if (acted == 0) {
                onNothing.run();
            }
        }

        /** The bolts in this volley already aimed at {@code target}. */
        int claimsOn(UUID target) {
            return claims.getOrDefault(target, 0);
        }

        void claim(UUID target, int by) {
            // Releasing passes -1, so an entry can fall to zero. It stays in the map and simply
            // reads as 0.
            claims.merge(target, by, Integer::sum);
        }

        /**
         * Add one hit's exact damage to the running total on {@code target}
         * and return the whole points of damage not yet applied. Fractions
         * carry over to the next bolt instead of being rounded away.
         *
         * @param beforeRounding the damage of this hit, before it is rounded
         */
        public int damageNow(UUID target, double beforeRounding) {
            // Damage is rounded up, but only once over the running total. Hits of 0.4, 0.4 and 0.4
            // return 1, 0 and 1, so an exact 1.2 lands as 2 points rather than 3.
            double total = exact.merge(target, beforeRounding, Double::sum);
            // A small tolerance keeps floating-point error from rounding up a whole point.
            int whole = (int) Math.ceil(total - 1e-9);
            int already = applied.getOrDefault(target, 0);
            // The applied count never drops, so a negative hit returns 0 instead of taking damage
            // back.
            applied.put(target, Math.max(already, whole));
            return Math.max(0, whole - already);
        }

        /** How many bolts of this volley acted on what they struck. */
        public int acted() {
            return acted;
        }
    }

    /** One bolt in flight. */
    public static final class Bolt {
        final ServerLevel level;
        final SpellEffects.Context ctx;
        final Volley volley;
        final Impact impact;
        final ParticleOptions trail;
        final double gravity;
        final double speed;
        final long startAt;
        final long dieAt;
        final double acquire;
        final double turnRadians;
        final Predicate<LivingEntity> valid;
        /** The sprite's colour and scale. */
        final int tint;
        final float size;
        Vec3 pos;
        Vec3 velocity;
        UUID target;
        /** The sprite on screen, held at the bolt's position and swung with its flight. */
        SpellBoltEntity visual;

        public Bolt(ServerLevel level, SpellEffects.Context ctx, Volley volley, Impact impact,
                ParticleOptions trail, int tint, float size,
                Vec3 pos, Vec3 velocity, double gravity, long startAt, long lifetime,
                double acquire, double turnRadians, Predicate<LivingEntity> valid) {
            this.tint = tint;
            this.size = size;
            this.level = level;
            this.ctx = ctx;
            this.volley = volley;
            this.impact = impact;
            this.trail = trail;
            this.pos = pos;
            this.velocity = velocity;
            this.gravity = gravity;
            // Speed is fixed from the launch velocity. Each homing tick rescales the turned
            // velocity back to it, so steering changes only the direction.
            this.speed = velocity.m_82553_();
            this.startAt = startAt;
            // Lifetime is capped at MAX_LIFETIME. For example, startAt 1000 with lifetime 300
            // gives dieAt 1100.
            this.dieAt = startAt + Math.min(lifetime, MAX_LIFETIME);
            this.acquire = acquire;
            this.turnRadians = turnRadians;
            this.valid = valid;
        }

        public SpellEffects.Context ctx() {
            return ctx;
        }

        public Volley volley() {
            return volley;
        }

        /** The bolt's current position. */
        public Vec3 position() {
            return pos;
        }

        /** Aim this bolt at a creature and claim it in the volley. */
        public void aimAt(LivingEntity creature) {
            target = creature.m_20148_();
            volley.claim(target, 1);
        }
    }

    private static final Map<ResourceKey<Level>, List<Bolt>> BOLTS = new HashMap<>();

    /**
     * Starts far in the past so the first dropped bolt always logs. After that a warning comes at
     * most once per 200 ticks, and it comes again at once if game time ever goes backwards.
     */
    private static long lastWarned = -4611686018427387904L;

    private SpellBolts() {
    }

    public static void launch(Bolt bolt) {
        List<Bolt> bucket = BOLTS.computeIfAbsent(bolt.level.m_46472_(), d -> new ArrayList<>());
        // The bolt joins before the capacity check so that the end(false) below balances it. A
        // dropped bolt counts as ended without acting, so a volley made only of dropped bolts
        // still runs its "nothing happened" callback once sealed.
        bolt.volley.join();
        // With 64 bolts already flying in this dimension, the 65th is dropped.
        if (bucket.size() >= MAX_PER_LEVEL) {
            long now = bolt.level.m_46467_();
            if (now - lastWarned >= 200 || now < lastWarned) {
                lastWarned = now;
                PathCraft.LOGGER.warn("A spell bolt was dropped: {} are already in flight", MAX_PER_LEVEL);
            }
            bolt.volley.end(false);
            return;
        }
        bucket.add(bolt);
    }

    /** How many bolts are in flight in this dimension. */
    public static int inFlight(ServerLevel level) {
        List<Bolt> bucket = BOLTS.get(level.m_46472_());
        return bucket == null ? 0 : bucket.size();
    }

    public static void tick(ServerLevel level) {
        tick(level, level.m_46467_());
    }

    /**
     * Advance this dimension's bolts synchronously, tick by tick from the
     * current game time, until none are left in flight or the longest
     * possible flight has passed.
     */
    public static void settle(ServerLevel level) {
        long start = level.m_46467_();
        // Runs at most 121 ticks from the current time. A bolt starting more than 20 ticks later
        // may still be flying when this returns.
        for (long i = 0; i <= MAX_LIFETIME + 20 && inFlight(level) > 0; i++) {
            tick(level, start + i);
        }
    }

    static void tick(ServerLevel level, long now) {
        List<Bolt> bucket = BOLTS.get(level.m_46472_());
        if (bucket == null || bucket.isEmpty()) {
            return;
        }
        // Iterates over a copy because ended bolts are removed during the loop, and impacts may
        // launch new bolts into this bucket. Bolts added this tick first move on the next one.
        for (Bolt bolt : new ArrayList<>(bucket)) {
            if (now < bolt.startAt) {
                continue; // a staggered bolt has not launched yet
            }
            if (step(bolt, now)) {
                bucket.remove(bolt);
            }
        }
    }

    /** Advance one bolt one tick; {@code true} once it has ended. */
    private static boolean step(Bolt bolt, long now) {
        // The sprite is made on the first tick the bolt steps, not at launch. A staggered bolt
        // shows nothing before its start time.
        if (bolt.visual == null) {
            SpellBoltEntity visual = new SpellBoltEntity(PathCraftEntities.SPELL_BOLT.get(), bolt.level);
            visual.look(bolt.tint, bolt.size);
            visual.m_146884_(bolt.pos);
            visual.m_20256_(bolt.velocity);
            bolt.level.m_7967_(visual);
            bolt.visual = visual;
        }

        // Expiry is checked before any movement, so a bolt with lifetime 0 ends on its first step
        // without moving or hitting anything.
        if (now >= bolt.dieAt) {
            bolt.impact.onExpire(bolt);
            release(bolt);
            bolt.volley.end(false);
            return true;
        }

        // Home in on a target when the bolt can acquire one.
        if (bolt.acquire > 0) {
            steer(bolt);
        }
        if (bolt.gravity != 0) {
            bolt.velocity = bolt.velocity.m_82520_(0, -bolt.gravity, 0);
        }

        Vec3 from = bolt.pos;
        Vec3 to = from.m_82549_(bolt.velocity);
        BlockHitResult wall = bolt.level.m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, bolt.ctx.caster()));
        // The creature search is cut off at the first solid block, so a creature behind a wall is
        // never hit.
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? to : wall.m_82450_();

        LivingEntity hit = null;
        Vec3 hitAt = null;
        double nearest = Double.MAX_VALUE;
        // The caster is excluded. The search box is widened by 1.0 to gather candidates, contact
        // uses each creature's box widened by 0.3, and the creature nearest the start point wins.
        for (Entity e : bolt.level.m_6249_(bolt.ctx.caster(),
                new AABB(from, end).m_82400_(1.0),
                x -> x instanceof LivingEntity living && living.m_6084_() && bolt.valid.test(living))) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, end);
            if (clip.isPresent() && from.m_82557_(clip.get()) < nearest) {
                nearest = from.m_82557_(clip.get());
                hit = (LivingEntity) e;
                hitAt = clip.get();
            }
        }
        // A creature in front of the wall is resolved before the block hit, so the creature takes
        // precedence.
        if (hit != null) {
            boolean acted = bolt.impact.onCreature(bolt, hit, hitAt);
            // The claim is released before the volley end, so any callback the end triggers sees
            // this bolt's claim already gone.
            release(bolt);
            bolt.volley.end(acted);
            return true;
        }
        if (wall.m_6662_() != HitResult.Type.MISS) {
            bolt.impact.onBlock(bolt, wall.m_82450_());
            release(bolt);
            bolt.volley.end(false);
            return true;
        }

        bolt.pos = to;
        if (bolt.visual != null) {
            bolt.visual.m_146884_(to);
            bolt.visual.m_20256_(bolt.velocity);
        }
        bolt.level.m_8767_(bolt.trail, to.f_82479_, to.f_82480_, to.f_82481_, 1, 0, 0, 0, 0);
        return false;
    }

    /** Drop the bolt's claim on its target and take its sprite down. */
    private static void release(Bolt bolt) {
        if (bolt.target != null) {
            bolt.volley.claim(bolt.target, -1);
        }
        if (bolt.visual != null) {
            bolt.visual.m_146870_();
            bolt.visual = null;
        }
    }

    /**
     * Bank the bolt toward the creature it is homing on. A target lost to
     * death or distance is given up and a new one in sight is sought; with
     * none found, the bolt flies on straight.
     */
    private static void steer(Bolt bolt) {
        LivingEntity current = null;
        // A held target is kept while it is alive and within twice the acquire range. New targets
        // must be within the range itself, so with acquire 8 a target is kept out to 16 but only
        // taken up within 8.
        if (bolt.target != null && bolt.level.m_8791_(bolt.target) instanceof LivingEntity living
                && living.m_6084_() && living.m_20182_().m_82554_(bolt.pos) <= bolt.acquire * 2) {
            current = living;
        } else if (bolt.target != null) {
            // The claim is dropped as soon as the target is lost, so other bolts stop avoiding
            // that creature.
            bolt.volley.claim(bolt.target, -1);
            bolt.target = null;
        }
        if (current == null) {
            // Choose where others have not. Score by the bolts already
            // aimed at each creature; nearest breaks ties. The volley
            // then spreads across its foes instead of stacking on one.
            LivingEntity best = null;
            int bestClaims = Integer.MAX_VALUE;
            double bestDistance = Double.MAX_VALUE;
            for (LivingEntity e : bolt.level.m_6443_(LivingEntity.class,
                    new AABB(bolt.pos, bolt.pos).m_82400_(bolt.acquire),
                    candidate -> candidate.m_6084_() && bolt.valid.test(candidate))) {
                // The box query covers a cube, so its corners reach beyond the acquire range. The
                // distance check trims candidates to a sphere, and the block clip requires a clear
                // line to each creature's centre.
                double distance = e.m_20191_().m_82399_().m_82554_(bolt.pos);
                if (distance > bolt.acquire || bolt.level.m_45547_(new ClipContext(
                        bolt.pos, e.m_20191_().m_82399_(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, bolt.ctx.caster()))
                        .m_6662_() != HitResult.Type.MISS) {
                    continue;
                }
                int claims = bolt.volley.claimsOn(e.m_20148_());
                // Fewest claims wins and distance only breaks ties. With two foes holding 1 and 0
                // claims, the bolt picks the one with 0 even if it is farther.
                if (claims < bestClaims || (claims == bestClaims && distance < bestDistance)) {
                    best = e;
                    bestClaims = claims;
                    bestDistance = distance;
                }
            }
            // With no visible candidate, velocity is left as it was and the bolt flies on.
            if (best == null) {
                return;
            }
            bolt.target = best.m_20148_();
            bolt.volley.claim(bolt.target, 1);
            current = best;
        }
        Vec3 wanted = current.m_20191_().m_82399_().m_82546_(bolt.pos);
        BoltMath.Vec turned = BoltMath.rotateToward(
                new BoltMath.Vec(bolt.velocity.f_82479_, bolt.velocity.f_82480_, bolt.velocity.f_82481_),
                new BoltMath.Vec(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_), bolt.turnRadians);
        bolt.velocity = new Vec3(turned.x(), turned.y(), turned.z()).m_82490_(bolt.speed);
    }

    /** Remove every bolt and its sprite. */
    public static void clear() {
        // Bolts cleared here never end their volley, so no "nothing happened" callback runs for
        // them.
        BOLTS.values().forEach(list -> list.forEach(bolt -> {
            if (bolt.visual != null) {
                bolt.visual.m_146870_();
                bolt.visual = null;
            }
        }));
        BOLTS.clear();
    }
}
