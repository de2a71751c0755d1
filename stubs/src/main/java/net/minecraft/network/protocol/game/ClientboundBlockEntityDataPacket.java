// Stand-in for Minecraft 1.20.1: ClientboundBlockEntityDataPacket, declared as the mod calls it.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
