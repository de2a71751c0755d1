// Stand-in for Minecraft 1.20.1: GuiGraphics, declared as the mod calls it.
package net.minecraft.client.gui;

public class GuiGraphics {
}
