// Stand-in for Minecraft 1.20.1: AbstractContainerScreen, declared as the mod calls it.
package net.minecraft.client.gui.screens.inventory;

public abstract class AbstractContainerScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.client.gui.screens.Screen {
}
