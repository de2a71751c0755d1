// Stand-in for Minecraft 1.20.1: Screen, declared as the mod calls it.
package net.minecraft.client.gui.screens;

public class Screen {
}
