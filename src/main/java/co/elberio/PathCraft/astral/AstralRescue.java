package co.elberio.PathCraft.astral;

import co.elberio.PathCraft.travel.Travel;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends entities out of Astral Plane pockets, back to where they came from.
 *
 * <p>On login inside the Astral dimension a player is sent back, unless they stand in a pocket
 * whose hole is still open.</p>
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class AstralRescue {

    /**
     * Pocket entries are keyed "pocket:<handle>"; openings use "hole:<handle>:..." and resolve to
     * that pocket key.
     */
    private static final String PREFIX = "pocket:";

    /** Where this pocket sits in the Astral level — the pocket proper, not the whole hole. */
    private static AABB room(AstralPlane plane, String id) {
        // An opening ("hole:<id>:...") belongs to its pocket; only the room matters for asking
        // whether someone is still inside.
        String pocket = id.startsWith("hole:") ? pocketOf(id) : id;
        // An opening resolves to its pocket's entry. A negative cell means no cell has been
        // placed, so there is no room to test.
        AstralPlane.Entry entry = plane.find(pocket);
        if (entry == null || entry.cell < 0) {
            return null;
        }
        BlockPos origin = AstralPlane.origin(entry.cell);
        // Any id not starting with "pocket:" gives no room, and callers skip it.
        if (!pocket.startsWith(PREFIX)) {
            // Only a pocket is a walkable room.
            return null;
        }
        // The box covers 2 blocks on each axis from the cell origin, matching ROOM in
        // PocketContents, before m_82400_(0.3) is applied.
        return new AABB(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(),
                origin.m_123341_() + 2.0, origin.m_123342_() + 2.0, origin.m_123343_() + 2.0)
                .m_82400_(0.3);
    }

    /** Resolves an entry id back to the pocket it belongs to, openings included. */
    private static String pocketOf(String id) {
        if (id.startsWith("hole:")) {
            // "hole:abc:3" becomes "pocket:abc". With no second colon, "hole:abc" also becomes
            // "pocket:abc".
            int colon = id.indexOf(':', "hole:".length());
            return PREFIX + id.substring("hole:".length(), colon < 0 ? id.length() : colon);
        }
        return id;
    }

    /** Sends everyone inside the room back to where they came from. */
    static void eject(MinecraftServer server, AstralPlane plane, String id) {
        ServerLevel astral = Astral.level(server);
        AABB room = room(plane, id);
        // An opening uses its pocket's entry, so everyone returns to the place recorded for the
        // pocket.
        AstralPlane.Entry back = entryFor(plane, id);
        // A missing level, room or entry makes this a no-op, not an error.
        if (astral == null || room == null || back == null) {
            return;
        }
        for (LivingEntity inside : astral.m_45976_(LivingEntity.class, room)) {
            sendBack(server, back, inside);
        }
    }

    /** An opening inside a pocket leads to the same walls as the pocket itself. */
    private static AstralPlane.Entry entryFor(AstralPlane plane, String id) {
        return plane.find(id.startsWith("hole:") ? pocketOf(id) : id);
    }

    private static void sendBack(MinecraftServer server, AstralPlane.Entry entry, LivingEntity who) {
        ServerLevel where = level(server, entry.backDimension);
        double x = entry.backX;
        double y = entry.backY;
        double z = entry.backZ;
        // The fallback replaces the level and all three coordinates together, so recorded
        // coordinates are never used in another dimension.
        if (where == null) {
            // The recorded dimension is not available: fall back to the overworld spawn.
            where = server.m_129783_();
            BlockPos safe = where.m_220360_();
            x = safe.m_123341_() + 0.5;
            y = safe.m_123342_();
            z = safe.m_123343_() + 0.5;
        }
        // The player-only teleport runs only when Travel.move returns false. Other entities that
        // fail to move stay where they are.
        if (!Travel.move(who, where, x, y, z) && who instanceof ServerPlayer player) {
            player.m_8999_(where, x, y, z, player.m_146908_(), player.m_146909_());
        }
    }

    /**
     * On login in the Astral dimension, sends the player back unless they are inside a pocket
     * whose hole is still open.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // This only applies while a gateway exists and the player logs in inside the Astral
        // dimension.
        if (Astral.gateway() == null || player.m_9236_().m_46472_() != Astral.DIMENSION) {
            return;
        }
        MinecraftServer server = player.f_8924_;
        AstralPlane plane = AstralPlane.get(server);
        for (String id : plane.keys()) {
            if (!id.startsWith(PREFIX)) {
                continue;
            }
            AstralPlane.Entry entry = plane.find(id);
            AABB room = room(plane, id);
            // The first pocket whose room holds the player decides the outcome; the loop returns
            // after it.
            if (room == null || !room.m_82390_(player.m_20182_())) {
                continue;
            }
            String handle = id.substring(PREFIX.length());
            // "pocket:abc" gives handle "abc" and matches "hole:abc:...". The trailing colon keeps
            // "hole:abcd:..." from counting.
            boolean stillAHole = plane.keys().stream().anyMatch(k -> k.startsWith("hole:" + handle + ":"));
            if (!stillAHole) {
                sendBack(server, entry, player);
            }
            // An open hole leaves the player where they are.
            return;
        }
        // Not inside any pocket: send back using a blank entry.
        sendBack(server, new AstralPlane.Entry(-1, 0L), player);
    }

    /**
     * Returns null when the id does not parse or that dimension is not loaded. sendBack then falls
     * back to the overworld spawn.
     */
    private static ServerLevel level(MinecraftServer server, String id) {
        return Optional.ofNullable(ResourceLocation.m_135820_(id))
                .map(rl -> server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, rl)))
                .orElse(null);
    }

    private AstralRescue() {}
}
