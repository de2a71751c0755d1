// Stand-in for Minecraft 1.20.1: CraftingMenu, declared as the mod calls it.
package net.minecraft.world.inventory;

public class CraftingMenu extends AbstractContainerMenu {
}
