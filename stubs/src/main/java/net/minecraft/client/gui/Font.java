// Stand-in for Minecraft 1.20.1: Font, declared as the mod calls it.
package net.minecraft.client.gui;

public class Font {
}
