// Stand-in for Minecraft 1.20.1: Packet, declared as the mod calls it.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
