// Stand-in for Minecraft 1.20.1: AnvilMenu, declared as the mod calls it.
package net.minecraft.world.inventory;

public class AnvilMenu extends AbstractContainerMenu {
}
