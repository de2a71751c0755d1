// Stand-in for Minecraft 1.20.1: BrewingStandMenu, three bottle slots, the ingredient and the blaze powder fuel.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BrewingStandMenu extends AbstractContainerMenu {
    private static final MenuType<BrewingStandMenu> TYPE = new MenuType<>(
            (id, inv) -> new BrewingStandMenu(id, inv, new SimpleContainer(5), new SimpleContainerData(2)));

    private final Container brewingStand;
    private final ContainerData brewingStandData;

    public BrewingStandMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(TYPE, id);
        m_38869_(container, 5);
        m_38886_(data, 2);
        this.brewingStand = container;
        this.brewingStandData = data;
        // These slots take any stack in any count, unlike Minecraft's bottle, ingredient and blaze
        // powder slots, which check the item.
        m_38897_(new Slot(container, 0, 56, 51));
        m_38897_(new Slot(container, 1, 79, 58));
        m_38897_(new Slot(container, 2, 102, 51));
        m_38897_(new Slot(container, 3, 79, 17));
        m_38897_(new Slot(container, 4, 17, 17));
        m_38884_(data);
        addPlayerSlots(inventory, 8, 84);
    }

    @Override
    public boolean m_6875_(Player player) {
        return brewingStand.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(player, index, stack -> index < 5 ? m_38903_(stack, 5, 41, true) : m_38903_(stack, 0, 5, false), false);
    }
}
