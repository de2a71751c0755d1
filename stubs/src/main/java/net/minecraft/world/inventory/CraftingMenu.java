// Stand-in for Minecraft 1.20.1: CraftingMenu, a crafting table: result, 3x3 grid, inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CraftingMenu extends AbstractContainerMenu {
    private static final MenuType<CraftingMenu> TYPE = new MenuType<>((id, inv) -> new CraftingMenu(id, inv, ContainerLevelAccess.f_39287_));

    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    /**
     * Nothing here ever fills this slot, since the menu looks up no recipe when the grid changes,
     * unlike Minecraft's crafting table.
     */
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public CraftingMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(TYPE, id);
        m_38897_(new Slot(resultSlots, 0, 124, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        for (int i = 0; i < 9; i++) m_38897_(new Slot(craftSlots, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        addPlayerSlots(inventory, 8, 84);
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(player, index, stack -> index < 10 ? m_38903_(stack, 10, 46, index == 0) : m_38903_(stack, 1, 10, false), false);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            ItemStack stack = craftSlots.m_8016_(i);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }
}
