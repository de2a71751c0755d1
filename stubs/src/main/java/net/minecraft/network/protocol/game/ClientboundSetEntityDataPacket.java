// Stand-in for Minecraft 1.20.1: ClientboundSetEntityDataPacket, declared as the mod calls it.
package net.minecraft.network.protocol.game;

public class ClientboundSetEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
