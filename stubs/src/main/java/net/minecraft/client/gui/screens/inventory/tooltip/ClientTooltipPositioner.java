// Stand-in for Minecraft 1.20.1: ClientTooltipPositioner, declared as the mod calls it.
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipPositioner {
}
