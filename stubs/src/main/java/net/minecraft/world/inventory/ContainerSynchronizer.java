// Stand-in for Minecraft 1.20.1: ContainerSynchronizer, where a server menu sends its changes (set by the player who opened it).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    /**
     * Unlike Minecraft's, there are no initial-data or carried-stack methods.
     */
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);

    void m_142145_(AbstractContainerMenu menu, int id, int value);
}
