// Stand-in for Minecraft Forge 47 (1.20.1): NetworkRegistry, declared as the mod calls it.
package net.minecraftforge.network;

public class NetworkRegistry {
}
