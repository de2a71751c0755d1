// Stand-in for Minecraft 1.20.1: ServerGamePacketListenerImpl, a player's connection. The client runs in the same
// JVM, so packets sent to it are kept in `sent` (oldest first) for whoever plays the client to read.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_; // player
    private final MinecraftServer server;
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }
    public void send(Packet<?> packet) { m_9829_(packet); }

    /** teleport: moves the player (the client follows its server copy). */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_7678_(x, y, z, yRot, xRot); }
}
