package co.elberio.PathCraft.combat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Routes off-hand use into two-weapon fighting swings.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TwoWeaponEvents {

    /**
     * An off-hand interaction with a living target that two-weapon fighting
     * claims becomes an off-hand swing at it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // HIGH priority lets this claim the interaction ahead of normal handlers. Cancelled events
        // and main-hand interactions are left untouched.
        if (event.isCanceled() || event.getHand() != InteractionHand.OFF_HAND) return;
        if (!(event.getTarget() instanceof LivingEntity target)
                || !TwoWeapons.claims(event.getEntity(), target)) return;
        // Cancelling with SUCCESS replaces the normal entity interaction with the off-hand swing.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // freeSwing runs on both sides, but the swing itself runs only on the server.
        freeSwing(event.getEntity(), InteractionHand.OFF_HAND);
        if (event.getEntity() instanceof ServerPlayer player
                && !player.m_9236_().f_46443_) {
            TwoWeapons.swing(player, target);
        }
    }

    /** Ends a swing of the other hand so {@code next} can swing. */
    private static void freeSwing(Player player, InteractionHand next) {
        // Only a swing by the other hand is cut short. A swing already by next keeps running.
        if (player.f_20911_ && player.f_20912_ != next) player.f_20911_ = false;
    }

    /** An off-hand item use is cancelled while an off-hand swing is available. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        if (event.isCanceled() || event.getHand() != InteractionHand.OFF_HAND) return;
        // Off-hand item use is cancelled whenever a swing is available, even with no target in
        // reach.
        if (TwoWeapons.canSwing(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            freeSwing(event.getEntity(), InteractionHand.OFF_HAND);
        }
    }

    /** Notes each attack on a living target, with whether it was the off-hand swing. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        boolean claimed = TwoWeapons.swinging(player);
        // An unclaimed attack is a main-hand swing, so any running off-hand swing is ended first.
        if (!claimed) freeSwing(player, InteractionHand.MAIN_HAND);
        // The attack is recorded only on the server, and only for living targets.
        if (player instanceof ServerPlayer server && !server.m_9236_().f_46443_
                && event.getTarget() instanceof LivingEntity target) {
            TwoWeapons.note(server, target, claimed);
        }
    }

    /** Drops the player's two-weapon state on logout. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Two-weapon state is keyed by player UUID, and is dropped here on logout.
        TwoWeapons.forget(event.getEntity().m_20148_());
    }

    private TwoWeaponEvents() {}
}
