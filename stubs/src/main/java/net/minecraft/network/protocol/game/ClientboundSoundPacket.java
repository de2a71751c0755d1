// Stand-in for Minecraft 1.20.1: ClientboundSoundPacket, declared as the mod calls it.
package net.minecraft.network.protocol.game;

public class ClientboundSoundPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
