package co.elberio.PathCraft.aggro;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Steers mob targeting for fear, taunt, calm and incite effects. The state
 * rides the mob's persistent data and is re-applied every ten ticks until it
 * lapses, its source is gone, or a taunter moves out of range. Fleeing
 * pathfinders get a {@link FleeGoal}; target changes are filtered in
 * {@link #onTarget}.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Aggro {

    /**
     * Modes are stored by name. Renaming a constant makes stored values unreadable, and mode()
     * then reports no mode.
     */
    public enum Mode { FLEE, TAUNT, CALM, INCITE }

    private static final String MODE = "pathcraft:aggro_mode";
    private static final String SOURCE = "pathcraft:aggro_source";
    private static final String UNTIL = "pathcraft:aggro_until";
    private static final String CORNERED = "pathcraft:aggro_cornered_until";

    /** Entity types that are never affected. */
    private static final TagKey<EntityType<?>> FEARLESS = TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("pathcraft", "fearless"));

    /** How long a mob with no escape route stands its ground. */
    static final long CORNERED_TICKS = 40L;
    /** Beyond this distance a taunt ends. */
    private static final double TAUNT_RANGE = 40.0;
    /** Search radius for an incited mob's victim. */
    private static final double INCITE_RANGE = 16.0;

    /** Loaded mobs that carry aggro state. */
    private static final Set<Mob> LOADED = ConcurrentHashMap.newKeySet();

    /** Hostile or non-animal neutral mobs, excluding players and fearless types. */
    public static boolean affectable(LivingEntity entity) {
        // Players and fearless-tagged types are always excluded. Passive animals count only when
        // they are also Enemy or MONSTER category.
        if (!(entity instanceof Mob mob) || entity instanceof Player
                || entity.m_6095_().m_204039_(Aggro.FEARLESS)) return false;
        return mob instanceof Enemy || mob.m_6095_().m_20674_() == MobCategory.MONSTER
                || (mob instanceof NeutralMob && !(mob instanceof Animal));
    }

    public static Optional<Mode> mode(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_(MODE)) return Optional.empty();
        // An unknown stored name reads as no mode. The tags stay in the data until clear() runs.
        try { return Optional.of(Mode.valueOf(data.m_128461_(MODE))); }
        catch (IllegalArgumentException stale) { return Optional.empty(); }
    }

    public static boolean frightened(Entity entity) {
        return mode(entity).filter(m -> m == Mode.FLEE).isPresent();
    }

    public static Optional<LivingEntity> source(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // The source only resolves on a ServerLevel. On the client this is always empty.
        if (!data.m_128403_(SOURCE) || !(mob.m_9236_() instanceof ServerLevel level)) return Optional.empty();
        Entity found = level.m_8791_(data.m_128342_(SOURCE));
        // A dead or missing source reads as empty, which update() treats as the effect ending.
        return found instanceof LivingEntity living && living.m_6084_()
                ? Optional.of(living) : Optional.empty();
    }

    public static void flee(Mob mob, LivingEntity source, long until) {
        set(mob, Mode.FLEE, source, until);
        dropTarget(mob);
        // The goal is added at most once, at priority 0.
        if (mob instanceof PathfinderMob runner && runner.f_21345_.m_148105_().stream()
                .noneMatch(g -> g.m_26015_() instanceof FleeGoal)) {
            runner.f_21345_.m_25352_(0, new FleeGoal(runner));
        }
    }

    public static void taunt(Mob mob, LivingEntity taunter, long until) {
        set(mob, Mode.TAUNT, taunter, until);
        aim(mob, taunter);
    }

    public static void calm(Mob mob, LivingEntity calmed, long until) {
        set(mob, Mode.CALM, calmed, until);
        // Only a target equal to the calmed entity is dropped. Any other target is kept.
        if (mob.m_5448_() == calmed) dropTarget(mob);
    }

    public static void incite(Mob mob, LivingEntity instigator, long until) {
        set(mob, Mode.INCITE, instigator, until);
        // With no other mob in range, aim() receives null and changes nothing.
        aim(mob, nearestOther(mob, instigator).orElse(null));
    }

    public static void clear(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        data.m_128473_(MODE);
        data.m_128473_(SOURCE);
        data.m_128473_(UNTIL);
        data.m_128473_(CORNERED);
        LOADED.remove(mob);
    }

    /**
     * A new effect replaces any earlier mode and source, and the cornered mark is cleared so it
     * starts uncornered.
     */
    private static void set(Mob mob, Mode mode, LivingEntity source, long until) {
        CompoundTag data = mob.getPersistentData();
        data.m_128359_(MODE, mode.name());
        data.m_128362_(SOURCE, source.m_20148_());
        data.m_128356_(UNTIL, until);
        data.m_128473_(CORNERED);
        // keep the steered mob from despawning
        mob.m_21530_();
        LOADED.add(mob);
    }

    private static void dropTarget(Mob mob) {
        mob.m_6710_(null);
        // Clears the same memory that aim() sets, so the target field and the memory agree.
        mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
    }

    private static void aim(Mob mob, LivingEntity target) {
        if (target == null) return;
        mob.m_6710_(target);
        mob.m_6274_().m_21879_(MemoryModuleType.f_26372_, target);
    }

    /** The nearest living mob other than this one and the instigator: the incited fight's victim. */
    static Optional<LivingEntity> nearestOther(Mob mob, LivingEntity instigator) {
        // Picks the closest by squared distance. The victim can be any living mob, whatever its
        // kind.
        return mob.m_9236_().m_6443_(Mob.class, mob.m_20191_().m_82400_(INCITE_RANGE),
                        other -> other != mob && other.m_6084_() && other != instigator)
                .stream()
                .min(Comparator.comparingDouble(other -> other.m_20280_(mob)))
                .map(other -> (LivingEntity) other);
    }

    static boolean cornered(Mob mob, long now) {
        return mob.getPersistentData().m_128454_(CORNERED) > now;
    }

    static void markCornered(Mob mob, long now) {
        // The mob stays cornered for 40 ticks from now.
        mob.getPersistentData().m_128356_(CORNERED, now + CORNERED_TICKS);
    }

    /** One steering step for one mob: end the effect if it lapsed, otherwise restate its intent. */
    public static void update(Mob mob, long now) {
        Optional<Mode> mode = mode(mob);
        if (mode.isEmpty()) { LOADED.remove(mob); return; }
        Optional<LivingEntity> source = source(mob);
        // Ends at the stored deadline, when the source is gone, or when a taunter is beyond 40
        // blocks. The squared distance is compared with 1600.
        if (now >= mob.getPersistentData().m_128454_(UNTIL) || source.isEmpty()
                || (mode.get() == Mode.TAUNT && source.get().m_20280_(mob) > TAUNT_RANGE * TAUNT_RANGE)) {
            clear(mob);
            return;
        }
        switch (mode.get()) {
            case FLEE -> {
                // A cornered mob keeps its current target and is not pushed, so it can fight back.
                if (cornered(mob, now)) return;
                dropTarget(mob);
                // ground pathfinders without a walk target are left to FleeGoal;
                // everyone else is nudged away directly
                if (!(mob instanceof PathfinderMob) || mob.m_6274_().m_21874_(
                        MemoryModuleType.f_26370_) || !hasLegs(mob)) {
                    stepAway(mob, source.get());
                }
            }
            case TAUNT -> { if (mob.m_5448_() != source.get()) aim(mob, source.get()); }
            case CALM -> { if (mob.m_5448_() == source.get()) dropTarget(mob); }
            case INCITE -> {
                // keep a living non-player victim; otherwise pick the nearest other mob
                LivingEntity current = mob.m_5448_();
                // A player, the instigator, a dead entity or no target at all is replaced by the
                // nearest other mob.
                if (current == null || current == source.get() || current instanceof Player
                        || !current.m_6084_()) {
                    aim(mob, nearestOther(mob, source.get()).orElse(null));
                }
                // If no replacement was found, a player or instigator target is dropped instead of
                // kept.
                if (mob.m_5448_() == source.get() || mob.m_5448_() instanceof Player) {
                    dropTarget(mob);
                }
            }
        }
    }

    /** Pathfinding mobs that don't fly. */
    private static boolean hasLegs(Mob mob) {
        return mob instanceof PathfinderMob && mob.m_21573_() != null
                && !(mob.m_21573_() instanceof FlyingPathNavigation);
    }

    /** Pushes the mob horizontally away from the source. */
    private static void stepAway(Mob mob, LivingEntity source) {
        Vec3 away = mob.m_20182_().m_82546_(source.m_20182_());
        // With the source almost on the mob there is no direction to push, and normalizing would
        // divide by near zero.
        if (away.m_82556_() < 1.0e-4) return;
        // Adds 0.25 horizontally to the velocity on each update, which runs once every ten ticks.
        Vec3 step = away.m_82541_().m_82490_(0.25);
        mob.m_20256_(mob.m_20184_().m_82520_(step.f_82479_, 0, step.f_82481_));
    }

    /** Server-side steering every ten ticks, only for mobs carrying aggro state. */
    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        // Steering only runs server-side.
        if (event.getEntity().m_9236_().f_46443_) return;
        // Only every tenth tick, and only for mobs carrying a mode tag.
        if (!(event.getEntity() instanceof Mob mob) || mob.f_19797_ % 10 != 0
                || !mob.getPersistentData().m_128441_(MODE)) return;
        if (!LOADED.contains(mob)) LOADED.add(mob);
        // re-add the flee goal if the mob lost it (e.g. after a reload)
        if (frightened(mob) && mob instanceof PathfinderMob runner
                && runner.f_21345_.m_148105_().stream()
                .noneMatch(g -> g.m_26015_() instanceof FleeGoal)) {
            runner.f_21345_.m_25352_(0, new FleeGoal(runner));
        }
        // update() may clear the state at once, for example after a reload past the deadline.
        update(mob, mob.m_9236_().m_46467_());
    }

    /** Filters target changes of steered mobs according to their mode. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        Optional<Mode> mode = mode(mob);
        if (mode.isEmpty()) return;
        LivingEntity next = event.getNewTarget();
        Optional<LivingEntity> source = source(mob);
        switch (mode.get()) {
            case FLEE -> {
                // a fleeing mob takes no target unless it is cornered
                if (next != null && !cornered(mob, mob.m_9236_().m_46467_())) refuse(event);
            }
            // Any new target, null included, is replaced by the taunter while the taunter
            // resolves.
            case TAUNT -> { if (source.isPresent() && next != source.get()) event.setNewTarget(source.get()); }
            case CALM -> {
                // Compared by stored id, so a calmed source is still refused when it cannot be
                // resolved.
                if (next != null && next.m_20148_().equals(sourceId(mob).orElse(null))) refuse(event);
            }
            case INCITE -> {
                // When no other mob is in range the change is refused outright.
                if (next instanceof Player || (next != null && next.m_20148_().equals(sourceId(mob).orElse(null)))) {
                    // swap players and the instigator for the nearest other mob, if any
                    Optional<LivingEntity> other = nearestOther(mob, source.orElse(null));
                    if (other.isPresent()) event.setNewTarget(other.get());
                    else refuse(event);
                }
            }
        }
    }

    /** Cancels a behavior-target change; clears the new target of any other kind. */
    public static void refuse(LivingChangeTargetEvent event) {
        // A behavior-target change can be cancelled. Other kinds are nulled instead.
        if (event.getTargetType() == LivingChangeTargetEvent.LivingTargetType.BEHAVIOR_TARGET) {
            event.setCanceled(true);
        } else {
            event.setNewTarget(null);
        }
    }

    /** Tracks steered mobs again when they join a level. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_
                || !(event.getEntity() instanceof Mob mob)
                || !mob.getPersistentData().m_128441_(MODE)) return;
        LOADED.add(mob);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Only the tracking entry goes; the persistent tags stay with the mob.
        if (event.getEntity() instanceof Mob mob) LOADED.remove(mob);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Drops mobs held from a stopped server.
        LOADED.clear();
    }

    public static Optional<UUID> sourceId(Entity entity) {
        return entity.getPersistentData().m_128403_(SOURCE)
                ? Optional.of(entity.getPersistentData().m_128342_(SOURCE)) : Optional.empty();
    }

    private Aggro() {}
}
