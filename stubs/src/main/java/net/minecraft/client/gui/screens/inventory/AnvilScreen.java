// Stand-in for Minecraft 1.20.1: AnvilScreen, declared as the mod calls it.
package net.minecraft.client.gui.screens.inventory;

public class AnvilScreen extends AbstractContainerScreen<net.minecraft.world.inventory.AnvilMenu> {
}
