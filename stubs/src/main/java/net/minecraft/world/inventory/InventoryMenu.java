// Stand-in for Minecraft 1.20.1: InventoryMenu, the player's own menu: craft result, 2x2 grid, armour, inventory, offhand.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // The result slot never fills, because this stub has no slotsChanged override, unlike
        // vanilla, which fills it from the 2x2 grid's recipe.
        m_38897_(new Slot(resultSlots, 0, 154, 28) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        for (int i = 0; i < 4; i++) m_38897_(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        EquipmentSlot[] armour = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) {
            EquipmentSlot slot = armour[i];
            m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public int m_6641_() {
                    return 1;
                }

                @Override
                public boolean m_5857_(ItemStack stack) {
                    // Only an ArmorItem fits, unlike vanilla, whose armour slots also take other
                    // wearables such as elytra and carved pumpkins.
                    return stack.m_41720_() instanceof ArmorItem a && a.m_40402_() == slot;
                }
            });
        }
        addPlayerSlots(inventory, 8, 84);
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    public CraftingContainer m_39730_() {
        return craftSlots;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(player, index, stack -> {
            if (index < 9) return m_38903_(stack, 9, 45, false);
            else if (stack.m_41720_() instanceof ArmorItem && m_38903_(stack, 5, 9, false)) return true;
            else if (index < 36) return m_38903_(stack, 36, 45, false);
            else if (index < 45) return m_38903_(stack, 9, 36, false);
            else return m_38903_(stack, 9, 45, false);
        }, false);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            ItemStack stack = craftSlots.m_8016_(i);
            if (!stack.m_41619_() && !owner.m_150109_().m_36054_(stack)) owner.m_36176_(stack, false);
        }
    }
}
