// Stand-in for Minecraft 1.20.1: SmithingMenu, declared as the mod calls it.
package net.minecraft.world.inventory;

public class SmithingMenu extends AbstractContainerMenu {
}
