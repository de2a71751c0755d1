// Stand-in for Minecraft 1.20.1: Packet, a network message (the mod only names the type).
package net.minecraft.network.protocol;

/**
 * Empty here; Minecraft's Packet declares write and handle.
 */
public interface Packet<T> {
}
