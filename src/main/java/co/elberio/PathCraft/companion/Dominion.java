package co.elberio.PathCraft.companion;

import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dominions: mobs bound to a master until a given game time.
 * A dominion is an ordinary mob carrying a small persistent-data tag (its
 * master and its expiry):
 * <ul>
 *   <li><b>Targeting</b> — a dominion never targets its master, the master's
 *   other dominions, the master's party allies or the master's companions</li>
 *   <li><b>Upkeep</b> — once a second it drops friendly or dead targets, picks
 *   the nearest enemy in reach, walks back to a far master, and is released
 *   when its time runs out or its master is gone or dead</li>
 *   <li><b>Load</b> — loaded dominions are tracked as they join and leave the
 *   level; they are released when their master dies or logs out</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Dominion {

    private static final String BY = "pathcraft:dominated_by";

    private static final String UNTIL = "pathcraft:dominated_until";

    /** How far around itself an idle dominion looks for an enemy. */
    private static final double REACH = 16.0;

    /** Beyond this distance from its master an idle dominion walks back. */
    private static final double COME_FROM = 8.0;

    private static final Set<Mob> LOADED = ConcurrentHashMap.newKeySet();

    /** Known masters by id, weakly held, for when the player list no longer has them. */
    private static final Map<UUID, WeakReference<ServerPlayer>> MASTERS
            = new ConcurrentHashMap<>();

    /**
     * Put the mob under the master's dominion until world-game-time
     * {@code until}. A master who already has {@code maxActive} dominions sees
     * the ones closest to expiry let go, so a new one never fails.
     */
    public static void dominate(Mob mob, ServerPlayer master, long until, int maxActive) {
        // Remember the master so masterOf can still find them when the player list does not.
        MASTERS.put(master.m_20148_(), new WeakReference<>(master));
        List<Mob> mine = new ArrayList<>(of(master));
        // The mob itself is left out, so dominating it again never releases it.
        mine.remove(mob);
        mine.sort(Comparator.comparingLong(m -> m.getPersistentData().m_128454_(UNTIL)));
        // The earliest expiry is released first, and a maxActive below 1 counts as 1. Example:
        // maxActive 3 with 3 already held releases one, leaving room for the new mob.
        while (mine.size() >= Math.max(1, maxActive)) {
            release(mine.remove(0));
        }
        CompoundTag data = mob.getPersistentData();
        data.m_128362_(BY, master.m_20148_());
        data.m_128356_(UNTIL, until);
        mob.m_21530_();
        // Drop whatever target the mob had before being bound.
        mob.m_6710_(null);
        // The mob was not dominated when it joined the level, so track it here.
        LOADED.add(mob);
    }

    public static Optional<UUID> masterId(Entity entity) {
        return entity != null && entity.getPersistentData().m_128403_(BY)
                ? Optional.of(entity.getPersistentData().m_128342_(BY))
                : Optional.empty();
    }

    public static boolean dominated(Entity entity) {
        return masterId(entity).isPresent();
    }

    /** The master, when the server still knows them. */
    public static Optional<ServerPlayer> masterOf(Entity entity) {
        Optional<UUID> id = masterId(entity);
        if (id.isEmpty() || entity.m_20194_() == null) {
            return Optional.empty();
        }
        ServerPlayer listed = entity.m_20194_().m_6846_().m_11259_(id.get());
        if (listed != null) {
            return Optional.of(listed);
        }
        // Fall back to a master seen earlier, if still connected.
        WeakReference<ServerPlayer> known = MASTERS.get(id.get());
        ServerPlayer seen = known == null ? null : known.get();
        return seen != null && !seen.m_9232_() ? Optional.of(seen) : Optional.empty();
    }

    /** Every loaded dominion this player owns. */
    public static List<Mob> of(ServerPlayer master) {
        List<Mob> found = new ArrayList<>();
        for (Mob mob : LOADED) {
            // Removed or dead mobs may still be in LOADED.
            if (!mob.m_213877_() && mob.m_6084_() && masterId(mob).map(master.m_20148_()::equals).orElse(false)) {
                found.add(mob);
            }
        }
        return found;
    }

    /** Let a dominion go (its marker and its target): it becomes an ordinary mob again. */
    public static void release(Mob mob) {
        mob.getPersistentData().m_128473_(BY);
        mob.getPersistentData().m_128473_(UNTIL);
        mob.m_6710_(null);
        LOADED.remove(mob);
    }

    /**
     * Whether the dominion must leave {@code other} alone: its own master, the
     * master's other dominions, anyone the master's party counts an ally, and
     * the master's companions.
     */
    public static boolean friendly(Mob dominated, Entity other) {
        Optional<UUID> master = masterId(dominated);
        if (master.isEmpty() || other == null) {
            return false;
        }
        // These checks use ids alone, so they hold even while the master is offline.
        if (other.m_20148_().equals(master.get()) || masterId(other).map(master.get()::equals).orElse(false)) {
            return true;
        }
        Optional<ServerPlayer> player = masterOf(dominated);
        // The ally and companion checks need the master player; without one, nothing else counts
        // as friendly.
        return player.isPresent() && other instanceof LivingEntity living
                && (Parties.isAlly(player.get(), living)
                || other instanceof Mob m && Companions.ownedBy(m, player.get()));
    }

    /** One round of upkeep — expiry, a missing master, targeting and following. */
    public static void update(Mob mob, long now) {
        if (!dominated(mob)) {
            return;
        }
        Optional<ServerPlayer> master = masterOf(mob);
        // A master who is unknown or dead, or an expiry time that has passed, ends the dominion at
        // once.
        if (master.isEmpty() || !master.get().m_6084_()
                || now >= mob.getPersistentData().m_128454_(UNTIL)) {
            release(mob);
            return;
        }
        ServerPlayer owner = master.get();
        // Never keep a friend or a dead target in its sights.
        LivingEntity target = mob.m_5448_();
        if (target != null && (!target.m_6084_() || friendly(mob, target))) {
            mob.m_6710_(null);
            target = null;
        }
        // No target: take the nearest creature in reach that the master may harm.
        if (target == null && owner.m_9236_() == mob.m_9236_()) {
            Vec3 at = mob.m_20182_();
            SpellTargeting.harmableNear(owner, at, REACH).stream()
                    .filter(e -> e != mob && !friendly(mob, e))
                    .min(Comparator.comparingDouble(e -> e.m_20280_(mob)))
                    .ifPresent(mob::m_6710_);
            target = mob.m_5448_();
        }
        // Still idle and too far: walk back to the master.
        if (target == null && owner.m_9236_() == mob.m_9236_() && mob.m_20280_(owner) > COME_FROM * COME_FROM) {
            mob.m_21573_().m_5624_(owner, 1.1);
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        // Upkeep runs on every 20th tick, which is once a second.
        if (mob.f_19797_ % 20 != 0 || !dominated(mob)) {
            return;
        }
        update(mob, mob.m_9236_().m_46467_());
    }

    /** A dominion never targets a friend. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Cancelling the change keeps a friendly target from ever being set, even briefly.
        if (event.getEntity() instanceof Mob mob && dominated(mob)
                && event.getNewTarget() != null && friendly(mob, event.getNewTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // The marker lives in persistent data, so a dominion reloaded from disk is tracked again
        // here.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof Mob mob && dominated(mob)) {
            LOADED.add(mob);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // This fires for any mob, dominated or not; removing an untracked mob does nothing.
        if (event.getEntity() instanceof Mob mob) {
            LOADED.remove(mob);
        }
    }

    /** A master's death frees their dominions. */
    @SubscribeEvent
    public static void onMasterDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer master) {
            // Only loaded dominions are reached here.
            of(master).forEach(Dominion::release);
        }
    }

    /** Logging out frees the master's dominions. */
    @SubscribeEvent
    public static void onMasterLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer master) {
            of(master).forEach(Dominion::release);
            // Drop the weak reference so a logged-out master is no longer found through it.
            MASTERS.remove(master.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static sets outlive the server within the same JVM, so clear them to keep nothing
        // carrying into the next server.
        LOADED.clear();
        MASTERS.clear();
    }

    private Dominion() {}
}
