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
        return java.util.List.of();
    }

    /** What the server does with a menu button click from this client. */
    void clickMenuButton(int containerId, int buttonId) {

    }
}
