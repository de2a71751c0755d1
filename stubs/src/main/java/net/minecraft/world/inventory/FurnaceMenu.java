// Stand-in for Minecraft 1.20.1: FurnaceMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class FurnaceMenu extends AbstractFurnaceMenu {
    /**
     * A private, unregistered type here, unlike vanilla, which builds this menu with
     * MenuType.FURNACE.
     */
    private static final MenuType<FurnaceMenu> TYPE = new MenuType<>(
            (id, inv) -> new FurnaceMenu(id, inv, new net.minecraft.world.SimpleContainer(3), new SimpleContainerData(4)));

    public FurnaceMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(TYPE, id, inventory, container, data);
    }
}
