package co.elberio.PathCraft.character;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Players surface by NAME rather than by UUID. The name is resolved while the player
 * is online and REMEMBERED, so it can still be shown when the player is offline.
 */
public final class PlayerNames {
    /** last name each player was seen under (server lifetime) */
    private static final Map<UUID, String> LAST_SEEN = new ConcurrentHashMap<>();

    private PlayerNames() {}

    /** the name on the screen */
    public static String of(Player player) {
        return player.m_5446_().getString();
    }

    /** the online name (remembered), else the last name seen, else the profile
     *  cache, else the UUID — in that order of preference */
    public static String of(MinecraftServer server, UUID id, ServerPlayer online) {
        if (online != null) {
            String name = of(online);
            // Every online lookup refreshes the remembered name, so the latest name wins. The map
            // is static and nothing here ever clears it.
            LAST_SEEN.put(id, name);
            return name;
        }
        String seen = LAST_SEEN.get(id);
        if (seen != null) {
            return seen;
        }
        // When m_129927_() returns null, the UUID text is the only fallback left.
        if (server.m_129927_() == null) {
            return id.toString();
        }
        // Names found this way are not stored in LAST_SEEN. Only online lookups feed it.
        return server.m_129927_().m_11002_(id)
                .map(GameProfile::getName).orElse(id.toString());
    }
}
