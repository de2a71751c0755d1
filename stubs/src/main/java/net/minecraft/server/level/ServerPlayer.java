// Stand-in for Minecraft 1.20.1: ServerPlayer, declared as the mod calls it.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
