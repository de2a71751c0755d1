/*
 * Expires astral entries in two phases, driven by the server tick. When an entry's lease ends, the
 * first phase force-loads its portal chunks, calls AstralRescue.eject and starts a grace period.
 * Once that period has passed, the second phase ejects again, closes each portal through the
 * gateway, stops forcing its chunk and releases the entry.
 */
package co.elberio.PathCraft.astral;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class AstralEvents {
    public static final long CLOSE_DELAY = 40;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Sweeps only in the end phase of ticks whose server counter is a multiple of 20, using
        // the time of the same level that stores AstralPlane.
        if (event.getServer().m_129921_() % 20 != 0) return;
        if (Astral.gateway() == null) return;
        sweep(event.getServer(), event.getServer().m_129783_().m_46467_());
    }

    /**
     * An entry moved to closing in the first loop is not picked up by the second loop in the same
     * call, because its closeAt is now + 40, later than now. Each list is a fresh copy, so release
     * can remove entries while the loops run.
     */
    public static void sweep(MinecraftServer server, long now) {
        var plane = AstralPlane.get(server);
        // Expired entries keep their portal chunks loaded through a grace period;
        // once it is over the portals are closed and the entry is released.
        for (String key : plane.expired(now)) {
            var entry = plane.find(key);
            if (entry == null) continue;
            for (var p : entry.portals) {
                var where = level(server, p.dimension());
                if (where != null) where.m_8602_(p.chunkX(), p.chunkZ(), true);
            }
            AstralRescue.eject(server, plane, key);
            plane.beginClosing(entry, now + CLOSE_DELAY);
        }

        for (String key : plane.closing(now)) {
            var entry = plane.find(key);
            if (entry == null) continue;
            AstralRescue.eject(server, plane, key);
            for (var p : entry.portals) {
                var where = level(server, p.dimension());
                if (where == null) continue;
                if (Astral.gateway() != null) Astral.gateway().close(where, p.id());
                where.m_8602_(p.chunkX(), p.chunkZ(), false);
            }
            plane.release(key);
        }
    }

    /**
     * Returns null both when the string does not parse and when no level is loaded under it, so
     * callers skip such portals.
     */
    private static ServerLevel level(MinecraftServer server, String dimension) {
        return Optional.ofNullable(ResourceLocation.m_135820_(dimension))
                .map(id -> server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id)))
                .orElse(null);
    }

    private AstralEvents() {
    }
}
