// Stand-in for Immersive Portals 3 (1.20.1): DimensionAPI, adding dimensions while the server loads them.
package qouteall.q_misc_util.api;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraftforge.server.ServerLifecycleHooks;

public class DimensionAPI {
    /** Adds the dimension to the running server (its generator makes nothing here: no world generation). */
    public static void addDimension(Registry<LevelStem> stems, ResourceLocation id, Holder<DimensionType> type,
            ChunkGenerator generator) {
        // The stems and generator arguments are ignored here; Immersive Portals adds a LevelStem
        // to stems instead of creating the level.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("No server is loading dimensions");
        server.createLevel(ResourceKey.m_135785_(Registries.f_256858_, id), type.m_203334_());
    }
}
