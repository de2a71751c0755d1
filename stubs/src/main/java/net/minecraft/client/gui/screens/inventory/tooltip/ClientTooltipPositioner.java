// Stand-in for Minecraft 1.20.1: ClientTooltipPositioner, where a tooltip goes.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2ic;

public interface ClientTooltipPositioner {
    Vector2ic m_262814_(int screenWidth, int screenHeight, int mouseX, int mouseY, int width, int height);
}
