// Stand-in for Minecraft Forge 47 (1.20.1): PacketDistributor, declared as the mod calls it.
package net.minecraftforge.network;

public class PacketDistributor {
}
