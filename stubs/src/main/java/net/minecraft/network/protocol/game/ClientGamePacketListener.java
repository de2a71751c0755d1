// Stand-in for Minecraft 1.20.1: ClientGamePacketListener, declared as the mod calls it.
package net.minecraft.network.protocol.game;

/**
 * Empty here; Minecraft's declares one handle method per clientbound packet.
 */
public interface ClientGamePacketListener {
}
