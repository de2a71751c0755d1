// Stand-in for Minecraft 1.20.1: ClientPacketListener, the client's link to the integrated server it joined.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    /** The server's copy of the local player: the sender of what this client sends. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** getOnlinePlayers: one entry per player on the server. */
    public Collection<PlayerInfo> m_105142_() {
        return server.m_6846_().m_11314_().stream().map(p -> new PlayerInfo(p.m_36316_())).toList();
    }

    /** What the server does with a menu button click from this client. */
    void clickMenuButton(int containerId, int buttonId) {
        // Only the id is checked; Minecraft's server also rejects spectators and menus no longer
        // valid, and broadcasts changes.
        if (serverPlayer.f_36096_.f_38840_ == containerId) {
            serverPlayer.f_36096_.m_6366_(serverPlayer, buttonId);
        }
    }
}
