// Stand-in for Minecraft 1.20.1: ContainerData, declared as the mod calls it.
package net.minecraft.world.inventory;

public interface ContainerData {
}
