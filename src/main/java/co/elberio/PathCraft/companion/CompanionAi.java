package co.elberio.PathCraft.companion;

import co.elberio.PathCraft.companion.Companions.Data;
import co.elberio.PathCraft.companion.Companions.Order;
import co.elberio.PathCraft.party.Parties;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.monster.Enemy;

/**
 * The goals that make a mob behave as a companion: they read the companion's
 * order and its owner, follow her, hold still on command and fight for her.
 */
public final class CompanionAi {
    // Follow band, teleport distance and owner reach, in blocks.
    static final double COME_CLOSE = 3.0;
    /**
     * Following starts beyond 7 blocks and lasts until within 3, so the goal does not flicker on
     * and off at one boundary. Distances are compared squared: 7 blocks is 49.
     */
    static final double COME_FROM = 7.0;
    /**
     * Squared, this is 1600.
     */
    static final double TELEPORT_FROM = 40.0;
    /**
     * Squared, this is 256. It limits how far from the owner a target may be picked or kept.
     */
    static final double REACH = 16.0;

    /**
     * Give a companion its goals: never attack its owner's friends, and fight
     * for her. The stock target and flee goals are removed so its species
     * instincts cannot turn on her.
     */
    public static void attach(Mob mob) {
        // Idempotent per mob instance, keyed on a concrete TargetForOwner so
        // a second call does not stack the goals.
        if (mob.f_21346_.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof TargetForOwner)) return;
        // Evict by class, not name.
        mob.f_21346_.m_262460_(g -> g instanceof NearestAttackableTargetGoal);
        mob.f_21345_.m_262460_(g -> g instanceof AvoidEntityGoal);
        // A fox's sleep goal is a private inner class, so it is removed by name.
        if (mob instanceof Fox) {
            // This runs only for foxes, so a goal of the same simple name on any other mob is left
            // alone.
            mob.f_21345_.m_262460_(g -> g.getClass().getSimpleName().equals("SleepGoal"));
        }

        // Lower priority numbers win. StayGoal at 0 and FollowGoal at 5 both claim MOVE, so
        // staying always blocks following.
        mob.f_21346_.m_25352_(1, new TargetForOwner(mob));
        mob.f_21345_.m_25352_(0, new StayGoal(mob));
        // Tame animals get no extra follow goal.
        if (!(mob instanceof TamableAnimal t && t.m_21824_())) {
            mob.f_21345_.m_25352_(5, new FollowGoal(mob));
        }

        // Undead companions get lasting, hidden fire resistance.
        if (mob.m_6336_() == MobType.f_21641_) {
            // The attach guard stops this effect from being re-added on a second call for the same
            // instance.
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, -1, 0, true, false));
        }
    }

    /** True when {@code other} targets the owner, or last hurt the owner or
     *  the companion. */
    static boolean threatensOwner(Mob companion, LivingEntity other) {
        // If the owner is offline, dead or in another level, this is false, so a defending
        // companion accepts no new target.
        Optional<ServerPlayer> owner = owner(companion);
        return owner.isPresent()
                && ((other instanceof Mob m2 && m2.m_5448_() == owner.get())
                || owner.get().m_21188_() == other || companion.m_21188_() == other);
    }

    /** True when the observer should not attack the subject. */
    public static boolean friendly(Mob observer, Entity subject) {
        Optional<Data> d = Companions.data(observer);
        // A mob that is not a companion never counts anything as friendly.
        if (d.isEmpty() || subject == null) return false;
        UUID owner = d.get().owner();
        if (subject.m_20148_().equals(owner)) return true;
        // This covers other companions of the same owner.
        if (Companions.data(subject).filter(sd -> sd.owner().equals(owner)).isPresent()) return true;
        if (subject instanceof OwnableEntity ownable && owner.equals(ownable.m_21805_())) return true;
        // Mobs dominated by the owner.
        if (Dominion.masterId(subject).map(owner::equals).orElse(false)) return true;
        // Party allies of the owner.
        Optional<ServerPlayer> owningPlayer = Companions.ownerOf(observer);
        // This uses ownerOf rather than owner(), so party allies stay friendly even when the owner
        // is dead or in another level.
        if (owningPlayer.isPresent() && subject instanceof ServerPlayer other
                && Parties.isAlly(owningPlayer.get(), other)) return true;
        return false;
    }

    /** The owner, alive and in the same level, that follow and attention serve. */
    private static Optional<ServerPlayer> owner(Mob mob) {
        // An empty result stops both following and owner-based targeting.
        return Companions.ownerOf(mob)
                .filter(p -> p.m_9236_() == mob.m_9236_() && p.m_6084_());
    }

    /** A living, non-friendly, non-spectator target other than the mob itself. */
    static boolean fair(Mob mob, LivingEntity target) {
        // The null check must come first, because every later test dereferences the target.
        return target != null && target.m_6084_() && target != mob
                && !friendly(mob, target) && !target.m_5833_();
    }

    /**
     * Keep the companion close to its owner: close enough to help, far enough
     * not to be underfoot, teleport as the last word. A companion that rides,
     * is ridden or is leashed does not follow.
     */
    static final class FollowGoal extends Goal {
        private final Mob mob;
        /**
         * Ticks left until the next repath. At zero or below, the next tick repaths.
         */
        private int recalculate;

        FollowGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private Optional<ServerPlayer> following() {
            Optional<Data> d = Companions.data(mob);
            if (d.isEmpty()) return Optional.empty();
            Order o = d.get().order();
            // STAY and ATTACK never follow; ATTACK leaves movement to the chase.
            if (o != Order.FOLLOW && o != Order.DEFEND) return Optional.empty();
            if (mob.m_20159_() || mob.m_20160_() || mob.m_21523_()) return Optional.empty();
            return owner(mob);
        }

        @Override
        public boolean m_8036_() {
            // Start beyond COME_FROM (squared 49); m_8045_ keeps going until within COME_CLOSE
            // (squared 9).
            return following().filter(p -> mob.m_20280_(p) > COME_FROM * COME_FROM).isPresent();
        }

        @Override
        public boolean m_8045_() {
            return following().filter(p -> mob.m_20280_(p) > COME_CLOSE * COME_CLOSE).isPresent();
        }

        @Override
        public void m_8056_() {
            // With zero, the first tick's pre-decrement gives -1, so the path is set at once.
            this.recalculate = 0;
        }

        @Override
        public void m_8041_() {
            // Stop the path so the mob does not keep walking after the goal ends.
            mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            Optional<ServerPlayer> owner = following();
            if (owner.isEmpty()) return;
            mob.m_21563_().m_24960_(owner.get(), 10.0F, mob.m_8132_());
            // Beyond 40 blocks (squared 1600), the mob is placed one block off the owner on both
            // horizontal axes. Its stale path is cleared, and this tick sets no new one.
            if (mob.m_20280_(owner.get()) > TELEPORT_FROM * TELEPORT_FROM && mob.m_20096_()) {
                mob.m_7678_(owner.get().m_20185_() + 1, owner.get().m_20186_(),
                        owner.get().m_20189_() + 1, mob.m_146908_(), mob.m_146909_());
                mob.m_21573_().m_26573_();
                return;
            }
            // Repath every 10 ticks.
            if (--recalculate > 0) return;
            // Ten ticks between repaths, at speed factor 1.15.
            recalculate = 10;
            mob.m_21573_().m_5624_(owner.get(), 1.15);
        }
    }

    /** Hold position until told otherwise. Outranks following. */
    static final class StayGoal extends Goal {
        private final Mob mob;

        StayGoal(Mob mob) {
            this.mob = mob;
            // StayGoal claims MOVE and JUMP but not LOOK, so the mob can still turn its head while
            // holding still.
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            // With no m_8045_ override, continuing re-checks this, so the goal ends as soon as the
            // order changes.
            return Companions.data(mob).filter(d -> d.order() == Order.STAY).isPresent();
        }

        @Override
        public void m_8056_() {
            mob.m_21573_().m_26573_();
            // The current target is dropped on entering stay.
            mob.m_6710_(null);
        }

        @Override
        public void m_8037_() {
            // Navigation is stopped every tick, not only at start, so any path begun meanwhile is
            // cancelled.
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Fight what threatens the owner: whatever last hurt her, on follow also
     * whatever she last hit, and hostile mobs targeting her. Attack order:
     * that one target, until it is no longer fair game. Stay: never.
     */
    static final class TargetForOwner extends TargetGoal {
        /**
         * Set by m_8036_ and consumed by m_8056_.
         */
        private LivingEntity found;

        TargetForOwner(Mob mob) {
            // mustSee = false.
            super(mob, false);
            m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        private LivingEntity pick(Data d, ServerPlayer owner) {
            ServerLevel level = (ServerLevel) this.f_26135_.m_9236_();
            if (d.order() == Order.ATTACK) {
                // The id is looked up in this mob's level only, so a target that is unloaded or in
                // another level counts as gone.
                Entity t = d.target() == null ? null : level.m_8791_(d.target());
                if (t instanceof LivingEntity living && fair(this.f_26135_, living)) return living;
                // A vanished or unfair attack target reverts the order to FOLLOW with no target.
                // This side effect happens inside m_8036_.
                Companions.setOrder(this.f_26135_, Order.FOLLOW, null);
                return null;
            }
            if (d.order() == Order.STAY) return null;
            // Whoever last hurt the owner comes first.
            LivingEntity hurt = owner.m_21188_();
            // The target must be within 16 blocks of the owner, and within 200 ticks of the
            // owner's timestamp.
            if (hurt != null && fair(this.f_26135_, hurt) && hurt.m_20280_(owner) <= REACH * REACH
                    && owner.f_19797_ - owner.m_21213_() < 200) {
                return hurt;
            }
            // Only FOLLOW also goes after what the owner struck; DEFEND does not.
            if (d.order() == Order.FOLLOW) {
                LivingEntity strike = owner.m_21214_();
                if (strike != null && fair(this.f_26135_, strike) && strike.m_20280_(owner) <= REACH * REACH
                        && owner.f_19797_ - owner.m_21215_() < 200) {
                    return strike;
                }
            }
            // The box is grown by 12 blocks around the owner. Only Enemy mobs aiming at the owner
            // qualify, and the first returned is taken.
            return level.m_6443_(Mob.class, owner.m_20191_().m_82400_(12.0),
                            m -> m instanceof Enemy && m.m_5448_() == owner && fair(this.f_26135_, m))
                    .stream().findFirst().orElse(null);
        }

        @Override
        public boolean m_8036_() {
            Optional<Data> d = Companions.data(this.f_26135_);
            Optional<ServerPlayer> owner = owner(this.f_26135_);
            if (d.isEmpty() || owner.isEmpty()) return false;
            this.found = pick(d.get(), owner.get());
            return this.found != null;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = this.f_26135_.m_5448_();
            Optional<Data> d = Companions.data(this.f_26135_);
            // A STAY order ends targeting immediately.
            if (target == null || d.isEmpty() || d.get().order() == Order.STAY) return false;
            if (!fair(this.f_26135_, target)) return false;
            // An attack order holds at any range.
            if (d.get().order() == Order.ATTACK) return true;
            // Outside ATTACK, a target that strays beyond 16 blocks of the owner is dropped, and
            // so is any target once the owner is gone.
            return owner(this.f_26135_).filter(p -> target.m_20280_(p) <= REACH * REACH).isPresent();
        }

        @Override
        public void m_8056_() {
            // The target is set before the base start runs.
            this.f_26135_.m_6710_(this.found);
            super.m_8056_();
        }
    }

    private CompanionAi() {}
}
