// Stand-in for Minecraft Forge 47 (1.20.1): OnDatapackSyncEvent, data is sent to one joining player or (after /reload) to all.
package net.minecraftforge.event;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerPlayer;

public class OnDatapackSyncEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<ServerPlayer> allPlayers;
    private final ServerPlayer player;

    /** {@code player} is the joining player, or null when every player in {@code allPlayers} is synced. */
    public OnDatapackSyncEvent(List<ServerPlayer> allPlayers, ServerPlayer player) {
        this.allPlayers = allPlayers;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    public Stream<ServerPlayer> getPlayers() {
        return player != null ? Stream.of(player) : List.copyOf(allPlayers).stream();
    }
}
