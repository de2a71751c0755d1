package co.elberio.PathCraft.spell;

import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Cancels the drops of an entity whose dust marker has not yet run out. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class DustEvents {
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        long until = event.getEntity().getPersistentData().m_128454_("pathcraft:dust_until");
        // The test is inclusive, so drops stay cancelled on the end tick itself, which
        // Markers.active already counts as ended.
        if (until >= event.getEntity().m_9236_().m_46467_()) event.setCanceled(true);
    }

    private DustEvents() {}
}
