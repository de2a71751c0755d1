// Stand-in for Minecraft 1.20.1: LocalPlayer, declared as the mod calls it.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}
