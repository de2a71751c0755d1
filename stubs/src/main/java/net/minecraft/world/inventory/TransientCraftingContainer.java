// Stand-in for Minecraft 1.20.1: TransientCraftingContainer, a crafting grid that tells its menu of changes.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;

public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
    private final AbstractContainerMenu menu;
    private final int width;
    private final int height;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        super(width * height);
        this.menu = menu;
        this.width = width;
        this.height = height;
    }

    /**
     * Tells the menu of changes here, whereas vanilla leaves setChanged empty and tells the menu
     * from setItem and removeItem.
     */
    @Override
    public void m_6596_() {
        menu.m_6199_(this);
    }

    @Override
    public boolean m_6542_(Player player) {
        return true;
    }

    @Override public int m_39347_() { return width; }
    @Override public int m_39346_() { return height; }
}
