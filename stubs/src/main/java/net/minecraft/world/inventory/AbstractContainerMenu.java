// Stand-in for Minecraft 1.20.1: AbstractContainerMenu, declared as the mod calls it.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
