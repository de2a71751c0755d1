package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.rules.Rounding;
import co.elberio.PathCraft.spell.Scheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bleed over time. State lives in a static map until each bleed lapses or its
 * host dies; {@link #onStopped} clears it when the server stops.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Bleeding {

    /**
     * until is an absolute game time. by is the attacker's UUID, looked up again on each tick.
     */
    private record Bleed(int damage, long until, UUID by, long interval) {}

    /** Target's current bleed, one at a time: the heavier wound wins. */
    private static final Map<UUID, Bleed> BLEEDING = new HashMap<>();

    private Bleeding() {}

    /** Damage per tick: dice × per-die damage × the damage scale, rounded up. */
    public static int damageFor(int dice, double perDie, double damageScale) {
        // For example, 2 dice × 3.5 × 1.0 gives 7, and 1 × 3.5 × 0.5 = 1.75 rounds up to 2.
        return Rounding.ceil(dice * perDie * damageScale);
    }

    /**
     * Open (or refresh) a wound: damage {@code damage} every {@code interval}
     * ticks for {@code duration} ticks, attributed to {@code attacker}.
     */
    public static void start(ServerLevel level, LivingEntity attacker, LivingEntity target,
            int damage, long interval, long duration) {
        // A damage or interval below 1 opens no wound.
        if (damage < 1 || interval < 1 || !target.m_6084_()) return;
        long until = level.m_46467_() + duration;
        Bleed old = BLEEDING.get(target.m_20148_());
        // Refresh keeps the tick already in flight: one wound, one loop.
        boolean running = old != null && old.until() > level.m_46467_();
        // On a refresh the heavier damage and the later end win. The attacker and interval always
        // come from the newest call.
        Bleed next = running
                ? new Bleed(Math.max(old.damage(), damage), Math.max(old.until(), until), attacker.m_20148_(), interval)
                : new Bleed(damage, until, attacker.m_20148_(), interval);
        BLEEDING.put(target.m_20148_(), next);
        // Only a target with no entry schedules a tick. Otherwise the loop is still in flight (even for
        // a lapsed entry not yet removed), and it picks up the new interval after its next hit.
        if (old == null) Scheduler.after(level.m_7654_(), interval, () -> tick(level, target.m_20148_()));
    }

    public static void tick(ServerLevel level, UUID id) {
        Bleed bleed = BLEEDING.get(id);
        Entity entity = level.m_8791_(id);
        // A missing wound or host ends the loop and drops the entry.
        if (bleed == null || !(entity instanceof LivingEntity target) || !target.m_6084_()) {
            BLEEDING.remove(id);
            return;
        }
        // Strict >, so a tick landing exactly on until still deals damage.
        if (level.m_46467_() > bleed.until()) {
            BLEEDING.remove(id);
            return;
        }
        Entity by = level.m_8791_(bleed.by());
        // Damage is attributed to the stored attacker as found in this level.
        target.m_6469_(level.m_269111_().m_269104_(by, by), bleed.damage());
        if (target.m_6084_()) {
            Scheduler.after(level.m_7654_(), bleed.interval(), () -> tick(level, id));
        } else {
            BLEEDING.remove(id);
        }
    }

    /** Bleed per tick currently on the target — 0 if not bleeding. */
    public static int bleeding(LivingEntity target) {
        Bleed bleed = BLEEDING.get(target.m_20148_());
        // An entry that has lapsed but is not yet removed reports 0.
        return bleed != null && bleed.until() > target.m_9236_().m_46467_() ? bleed.damage() : 0;
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Integrated servers outlive worlds: no wound carries into the next one.
        BLEEDING.clear();
    }
}
