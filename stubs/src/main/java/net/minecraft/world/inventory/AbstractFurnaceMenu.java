// Stand-in for Minecraft 1.20.1: AbstractFurnaceMenu, declared as the mod calls it.
package net.minecraft.world.inventory;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
}
