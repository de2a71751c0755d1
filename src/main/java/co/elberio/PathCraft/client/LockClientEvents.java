/*
 * Zeroes the mining speed of any block whose client-side lock DC is above zero. It skips players
 * for whom m_7500_ is true and runs only when the level's f_46443_ flag is set.
 */
package co.elberio.PathCraft.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stops this player, outside creative mode, from mining blocks the server has
 * marked as locked.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class LockClientEvents {

    /**
     * At LOWEST priority this handler runs after the others, so its zero speed is the value left
     * standing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!event.getEntity().m_9236_().f_46443_ || event.getEntity().m_7500_()) {
            return;
        }
        // An empty position changes nothing. A DC of 0, which dcAt returns for unmarked blocks,
        // also leaves the speed alone.
        if (event.getPosition().filter(pos -> LockMarks.dcAt(pos) > 0).isPresent()) {
            event.setNewSpeed(0F);
        }
    }

    private LockClientEvents() {
    }
}
