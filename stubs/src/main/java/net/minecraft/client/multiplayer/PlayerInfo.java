// Stand-in for Minecraft 1.20.1: PlayerInfo, declared as the mod calls it.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
