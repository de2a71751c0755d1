/*
 * Entry point for the astral plane: it holds the level and dimension-type keys, a pluggable
 * Gateway that builds and closes portal pairs, and thin wrappers over AstralPlane's saved records.
 * cell allocates or reuses a pocket for a sign name and builds it only on first allocation. link
 * then asks the gateway for two portals and records both ends under that name, so the entry must
 * already exist through cell or track.
 */
package co.elberio.PathCraft.astral;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

public final class Astral {
    public static final ResourceLocation ID = new ResourceLocation("pathcraft", "astral_plane");
    /**
     * Both keys share ID, one in the level registry and one in the dimension-type registry.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, ID);
    public static final ResourceKey<DimensionType> TYPE = ResourceKey.m_135785_(Registries.f_256787_, ID);

    public static final double SURFACE_GAP = 0.005;

    public interface Gateway {
        UUID[] link(ServerLevel fromLevel, Vec3 fromCenter, Vec3 fromNormal, Vec3 fromUp,
                    double width, double height, ServerLevel toLevel, Vec3 toCenter, Vec3 toUp,
                    String signName);

        boolean close(ServerLevel level, UUID id);
    }

    /**
     * Static and null until setGateway runs; link and available check for null before using it.
     */
    private static Gateway gateway;

    public static void setGateway(Gateway g) {
        gateway = g;
    }

    public static Gateway gateway() {
        return gateway;
    }

    public static boolean available(MinecraftServer server) {
        return gateway != null && level(server) != null;
    }

    public static ServerLevel level(MinecraftServer server) {
        return server.m_129880_(DIMENSION);
    }

    public static UUID[] link(MinecraftServer server, String signName,
                              ServerLevel street, Vec3 streetCenter, Vec3 streetNormal, Vec3 streetUp,
                              double width, double height,
                              ServerLevel pocket, Vec3 pocketCenter, Vec3 pocketUp) {
        if (gateway == null) {
            return new UUID[0];
        }
        // The street end is taken as ends[0] and the pocket end as ends[1]. Each is stored with
        // its dimension id and the chunk of its centre, so the sweep can later close it and
        // release that chunk.
        UUID[] ends = gateway.link(street, streetCenter, streetNormal, streetUp, width, height,
                pocket, pocketCenter, pocketUp, signName);
        var plane = AstralPlane.get(server);
        plane.addPortal(signName, street.m_46472_().m_135782_().toString(), ends[0], BlockPos.m_274446_(streetCenter));
        plane.addPortal(signName, pocket.m_46472_().m_135782_().toString(), ends[1], BlockPos.m_274446_(pocketCenter));
        return ends;
    }

    public static void track(MinecraftServer server, String signName, long expiresAt) {
        AstralPlane.get(server).track(signName, expiresAt);
    }

    public static BlockPos cell(MinecraftServer server, String signName, long expiresAt,
                                BiConsumer<ServerLevel, BlockPos> buildIfNew) {
        var plane = AstralPlane.get(server);
        // One-element array used as an out-parameter: allocate sets it true only when it hands out
        // a fresh cell.
        boolean[] created = new boolean[1];
        var entry = plane.allocate(signName, expiresAt, created);
        BlockPos origin = AstralPlane.origin(entry.cell);
        // Building only on creation leaves a reused entry's room as it is; the origin is returned
        // either way.
        if (created[0]) {
            buildIfNew.accept(level(server), origin);
        }
        return origin;
    }

    private Astral() {
    }
}
