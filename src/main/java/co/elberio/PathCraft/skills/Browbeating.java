package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.spell.SpellEffects;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;

/**
 * Browbeating: cow one villager so that it grants the caster a trade
 * discount for a while, at the cost of some negative gossip.
 *
 * <p>The mark is stored on that villager alone, so other villagers are
 * untouched, and the discount ({@code share}) is offered to nobody else.
 */
public final class Browbeating {

    private Browbeating() {
    }

    /**
     * Kept in the villager's persistent data, so the mark lasts across saves.
     */
    private static final String BY    = "pathcraft_cowed_by";
    private static final String UNTIL = "pathcraft_cowed_until";
    private static final String SHARE = "pathcraft_cowed_share";

    // ------------------------------------------------------------ targeting

    /**
     * Cast Browbeating: cow the aimed living villager. Fails when no
     * villager is aimed at within close range.
     */
    public static boolean apply(SpellEffects.Context ctx, FeatureSpec effect) {
        Optional<LivingEntity> aimed = SpellTargeting.aimed(ctx.caster(),
                SpellTargeting.rangeBlocks("close", ctx.casterLevel()),
                e -> e instanceof Villager && e.m_6084_());
        if (aimed.isEmpty() || !(aimed.get() instanceof Villager villager)) {
            return false;
        }
        return browbeat(ctx.caster(), villager,
                effect.number("seconds", 300.0),
                effect.integer("gossip", 10),
                effect.number("discount", 0.2));
    }

    /** Mark one villager as cowed toward {@code player}. */
    public static boolean browbeat(ServerPlayer player, Villager villager,
                                   double seconds, int gossip, double share) {
        // Only this player's mark is checked. Another player's live mark is overwritten, and a
        // mark with a share of 0 can be applied again.
        if (discount(villager, player) > 0.0) {
            return false; // already cowed - do not stack or reset
        }
        long now = villager.m_9236_().m_46467_();
        villager.getPersistentData().m_128362_(BY, player.m_20148_());
        // Seconds become ticks at 20 per second. 300 seconds gives 6000 ticks after now.
        villager.getPersistentData().m_128356_(UNTIL,
                now + Math.round(seconds * 20.0));
        villager.getPersistentData().m_128347_(SHARE, share);

        // Minor negative gossip about the player.
        villager.m_35517_().m_26191_(player.m_20148_(),
                GossipType.MINOR_NEGATIVE, gossip);

        ServerLevel level = (ServerLevel) villager.m_9236_();
        level.m_8767_(ParticleTypes.f_123792_, villager.m_20185_(),
                villager.m_20186_() + villager.m_20206_() + 0.2,
                villager.m_20189_(), 4, 0.3, 0.2, 0.3, 0.0);
        level.m_5594_(null, villager.m_20183_(), SoundEvents.f_12507_,
                SoundSource.NEUTRAL, 1.0F, 0.9F);
        return true;
    }

    /**
     * The discount share {@code player} gets from this villager while
     * cowed, or 0 if not cowed by them. Honoured only toward the cowing
     * player.
     */
    public static double discount(Villager villager, ServerPlayer player) {
        // A missing key gives null, and equals(null) is false, so an uncowed villager yields 0.
        UUID by = villager.getPersistentData().m_128403_(BY)
                ? villager.getPersistentData().m_128342_(BY) : null;
        // The check is strictly greater, so the discount ends on the UNTIL tick itself.
        if (player.m_20148_().equals(by)
                && villager.getPersistentData().m_128454_(UNTIL)
                        > villager.m_9236_().m_46467_()) {
            return villager.getPersistentData().m_128459_(SHARE);
        }
        return 0.0;
    }
}
