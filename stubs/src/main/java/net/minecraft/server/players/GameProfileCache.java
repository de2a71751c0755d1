// Stand-in for Minecraft 1.20.1: GameProfileCache, the profiles of the players this server has seen.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public synchronized void m_10991_(GameProfile profile) { byId.put(profile.getId(), profile); }
    public synchronized Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
