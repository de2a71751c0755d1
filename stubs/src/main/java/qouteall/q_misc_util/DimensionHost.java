// Stand-in for Immersive Portals 3, host side: a starting server posts ServerDimensionsLoadEvent.
package qouteall.q_misc_util;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;
import qouteall.q_misc_util.forge.events.ServerDimensionsLoadEvent;

public final class DimensionHost {
    private static boolean installed;

    private DimensionHost() {
    }

    /** Called once at boot, before the server starts. */
    public static synchronized void install() {
        if (installed || !ModList.get().isLoaded("imm_ptl_core")) return;
        installed = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ServerStartingEvent.class, event -> {
            var access = event.getServer().m_206579_();
            try {
                access.m_175515_(Registries.f_256862_);
            } catch (IllegalStateException missing) {
                access.add(Registries.f_256862_, new MappedRegistry<LevelStem>(Registries.f_256862_));
            }
            // Posted here from ServerStartingEvent, after the levels exist, unlike Immersive
            // Portals, which posts it while the server loads dimensions.
            MinecraftForge.EVENT_BUS.post(new ServerDimensionsLoadEvent(access));
        });
    }
}
