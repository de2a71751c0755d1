package co.elberio.PathCraft.character;

import co.elberio.PathCraft.item.Works;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** A blow from an attacker interrupts a respec in progress; damage with no attacker, such as a fall, does not. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class RespecEvents {
    private RespecEvents() {}

    /**
     * LOWEST together with receiveCanceled runs after other handlers and even for cancelled
     * attacks, so a blocked blow still breaks the respec.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST,
            receiveCanceled = true)
    public static void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only sources whose m_7639_ is non-null interrupt. Attackerless damage lets the work go
        // on.
        if (event.getSource().m_7639_() != null && Respec.working(player)) {
            Works.stop(player, false);
            player.m_5661_(
                    Component.m_237115_("pathcraft.respec.disturbed"), true);
        }
    }
}
