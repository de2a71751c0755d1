// Stand-in for Minecraft 1.20.1: MinecraftServer, declared as the mod calls it.
package net.minecraft.server;

public class MinecraftServer {
}
