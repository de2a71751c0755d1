// Stand-in for Minecraft 1.20.1: ServerLevel, declared as the mod calls it.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {
}
