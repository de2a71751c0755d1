package co.elberio.PathCraft.compat.immersive;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.astral.Astral;
import co.elberio.PathCraft.astral.AstralPlane;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.api.DimensionAPI;
import qouteall.q_misc_util.forge.events.ServerDimensionsLoadEvent;

/**
 * The glue itself: turn Immersive Portals on for PathCraft's own astral plane.
 */
final class ImmersiveBootstrap {
    /**
     * Hand the Astral a gateway built on Immersive Portals, give it a world of
     * its own, and gate PathCraft portals on their refuge being open.
     */
    static void init() {
        // The astral plane is a real dimension: add it to the server once its
        // dimension registry is known, below.
        MinecraftForge.EVENT_BUS.addListener(ImmersiveBootstrap::onDimensionsLoad);
        // The gateway is set during init, before any dimension load event arrives.
        Astral.setGateway(new Portals());
        // A PathCraft portal may only join a level while its refuge is open.
        MinecraftForge.EVENT_BUS.addListener(ImmersiveBootstrap::onJoin);
        PathCraft.LOGGER.info("Immersive Portals is here: the astral plane and its portals are on");
    }

    /** Load gating: a PathCraft portal joins a server level only while the
     *  refuge its tag names is still open; otherwise its joining is cancelled. */
    private static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Portal portal)) return;
        // Portals from other mods, or untagged ones, are never gated.
        if (portal.portalTag == null || !portal.portalTag.startsWith(Portals.TAG_PREFIX)) return;
        // Client-side joins are not gated.
        if (event.getLevel().m_5776_()) return;
        net.minecraft.server.MinecraftServer srv = event.getLevel().m_7654_();
        if (srv == null) return; // no server yet — nothing to gate against
        // The token is the tag that was passed to Portals.link.
        String token = portal.portalTag.substring(Portals.TAG_PREFIX.length());
        // A portal reloaded with its chunk after its refuge closed never rejoins the level.
        if (!AstralPlane.get(srv).has(token)) event.setCanceled(true); // the refuge isn't open
    }

    /**
     * Adds the astral dimension under Astral.ID, typed by Astral.TYPE.
     */
    private static void onDimensionsLoad(ServerDimensionsLoadEvent event) {
        // the astral dimension: its own type, a flat generator with one biome and no layers
        Registry<DimensionType> types =
                event.registryManager.m_175515_(Registries.f_256787_);
        Holder<DimensionType> type =
                types.m_246971_(Astral.TYPE);
        Holder<Biome> biome =
                event.registryManager.m_175515_(Registries.f_256952_)
                        .m_246971_(Biomes.f_48173_);
        // No layers and no structure overrides, so chunks generate with no blocks, in the one
        // fixed biome.
        ChunkGenerator generator =
                new FlatLevelSource(
                        new FlatLevelGeneratorSettings(
                                Optional.empty(), biome, List.of()));
        DimensionAPI.addDimension(
                event.registryManager.m_175515_(Registries.f_256862_),
                Astral.ID, type, generator);
    }

    private ImmersiveBootstrap() {}
}
