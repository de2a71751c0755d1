package co.elberio.PathCraft.spell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Touch spells hold their charge until the caster's next strike on a harmable
 * creature, or until the charge runs out and is refunded.
 */
public final class HeldCharges {
    /** A charge waiting for its first strike; {@code until} is when it runs out. */
    public record Charge(SpellEffects.Context ctx, long until) {}

    /**
     * Each player has at most one charge, keyed by UUID.
     */
    private static final Map<UUID, Charge> HELD = new HashMap<>();
    /** The target of the discharge underway; no new charge may be held while it is set. */
    private static LivingEntity delivering;

    public static boolean holding(ServerPlayer player) { return HELD.containsKey(player.m_20148_()); }

    /** The creature a charge is being delivered to right now, if any. */
    static Optional<LivingEntity> deliveringTo() { return Optional.ofNullable(delivering); }

    static boolean hold(SpellEffects.Context ctx, double seconds) {
        // A spell applied during a discharge cannot hold a new charge, so this returns false.
        if (delivering != null) return false;
        ServerPlayer player = ctx.caster();
        // The earlier charge is refunded, with its message, before the new one is stored.
        end(player, "pathcraft.spell.charge_ended"); // only the last touch spell is held
        HELD.put(player.m_20148_(), new Charge(ctx,
                player.m_9236_().m_46467_() + Math.max(20, Math.round(seconds * 20))));
        String id = ctx.spell().id();
        // Shows the spell id after its namespace; an id without ':' is shown whole, because
        // indexOf returns -1.
        player.m_5661_(Component.m_237110_("pathcraft.spell.charge_held",
                Component.m_237113_(id.substring(id.indexOf(':') + 1)),
                Math.round(seconds)), true);
        return true;
    }

    /** Take up the caster's held charge for this strike. Must be paired with
     *  {@link #restore} if the strike does not deliver. */
    static Charge take(ServerPlayer player) { return HELD.remove(player.m_20148_()); }

    /** Put back a charge a strike did not deliver, unless something new was held
     *  over it meanwhile. */
    static void restore(ServerPlayer player, Charge charge) {
        // putIfAbsent keeps a charge held in the meantime instead of overwriting it.
        if (charge != null) HELD.putIfAbsent(player.m_20148_(), charge);
    }

    static void expire(Charge charge, String message) {
        // The refund runs before any message is sent.
        charge.ctx().refund().run();
        if (message != null) charge.ctx().caster().m_5661_(Component.m_237115_(message), true);
    }

    /** Ends the player's held charge, refunding it. */
    public static void end(ServerPlayer player, String message) {
        Charge charge = HELD.remove(player.m_20148_());
        if (charge != null) expire(charge, message);
    }

    /**
     * A strike lands: delivers the held charge to a harmable target. If the spell
     * does nothing, the charge keeps waiting.
     */
    static void struck(ServerPlayer player, LivingEntity target) {
        Charge charge = HELD.get(player.m_20148_());
        // This is an identity check: a stored caster that is a different ServerPlayer object with
        // the same UUID gets nothing delivered.
        if (charge == null || charge.ctx().caster() != player) return;
        if (!SpellTargeting.mayHarm(player, target)) return;
        // The charge is removed and delivering set before apply, so hold refuses during the
        // discharge; finally clears delivering even if apply throws.
        HELD.remove(player.m_20148_());
        delivering = target;
        boolean acted;
        try { acted = SpellEffects.apply(charge.ctx()); }
        finally { delivering = null; }
        if (!acted) {
            // put is enough here, because hold refused while delivering was set.
            HELD.put(player.m_20148_(), charge); // charge intact
            return;
        }
        // clear the hurt immunity the discharge left on the target
        target.f_19802_ = 0;
    }

    /** Expires overdue charges, drops those of gone or dead casters and shows a glow at the hand. */
    public static void tick(long now) {
        if (HELD.isEmpty()) return;
        Iterator<Map.Entry<UUID, Charge>> it = HELD.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Charge> entry = it.next();
            Charge charge = entry.getValue();
            ServerPlayer caster = charge.ctx().caster();
            if (caster.m_213877_() || !caster.m_6084_()) {
                it.remove(); // caster gone or dead: dropped without refund
            } else if (now >= charge.until()) {
                it.remove();
                expire(charge, "pathcraft.spell.charge_ended");
            } else if (now % 4 == 0) {
                // particles just in front of and below the caster's eyes
                Vec3 hand = caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.7))
                        .m_82520_(0.0, -0.45, 0.0);
                // Every fourth tick, for charges that are neither dead nor overdue.
                caster.m_284548_().m_8767_(ParticleTypes.f_123745_,
                        hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.08, 0.08, 0.08, 0.01);
            }
        }
    }

    /** Ends every held charge, refunding each without a message. */
    public static void endAll() {
        // The loop runs over a copy of the keys, so the map can change while each refund runs.
        for (UUID id : List.copyOf(HELD.keySet())) {
            Charge charge = HELD.remove(id);
            if (charge != null) expire(charge, null);
        }
    }

    private HeldCharges() {}
}
