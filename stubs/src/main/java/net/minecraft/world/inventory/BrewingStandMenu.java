// Stand-in for Minecraft 1.20.1: BrewingStandMenu, declared as the mod calls it.
package net.minecraft.world.inventory;

public class BrewingStandMenu extends AbstractContainerMenu {
}
