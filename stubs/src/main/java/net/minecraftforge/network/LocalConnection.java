// Stand-in for Minecraft Forge 47 (1.20.1) networking: the one connection of this JVM, between the local
// client and the integrated server: the server copy of the player the client plays (the client's connection,
// or a player linked here explicitly, e.g. by a test without a client).
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class LocalConnection {
    private static volatile ServerPlayer linked;

    private LocalConnection() {
    }

    /** Links (or with null unlinks) a server player as the one the local client plays. */
    public static void link(ServerPlayer serverCopyOfLocalPlayer) {
        linked = serverCopyOfLocalPlayer;
    }

    /** The server copy of the player the local client plays, or null when no client is connected. */
    public static ServerPlayer clientPlayer() {
        if (linked != null) return linked;
        if (FMLEnvironment.dist != Dist.CLIENT) return null;
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        return connection == null ? null : connection.serverPlayer();
    }
}
