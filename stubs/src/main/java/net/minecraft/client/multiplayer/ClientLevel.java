// Stand-in for Minecraft 1.20.1: ClientLevel, declared as the mod calls it.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
