// Stand-in for Minecraft 1.20.1: ClientPacketListener, declared as the mod calls it.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
