// Stand-in for Minecraft 1.20.1: AbstractFurnaceMenu, a furnace's ingredient, fuel and result slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    private final Container container;
    private final ContainerData data;

    protected AbstractFurnaceMenu(MenuType<?> type, int id, Inventory inventory, Container container, ContainerData data) {
        super(type, id);
        m_38869_(container, 3);
        m_38886_(data, 4);
        this.container = container;
        this.data = data;
        // The fuel and result slots here are plain slots, so fuel takes any stack and taking a
        // result gives no experience, unlike Minecraft's fuel-only and furnace result slots.
        m_38897_(new Slot(container, 0, 56, 17));
        m_38897_(new Slot(container, 1, 56, 53));
        m_38897_(new Slot(container, 2, 116, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        addPlayerSlots(inventory, 8, 84);
        m_38884_(data);
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(player, index, stack -> index < 3 ? m_38903_(stack, 3, 39, true) : m_38903_(stack, 0, 2, false), false);
    }
}
