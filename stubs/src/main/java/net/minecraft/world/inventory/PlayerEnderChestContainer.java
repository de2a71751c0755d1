// Stand-in for Minecraft 1.20.1: PlayerEnderChestContainer, a player's 27-slot ender chest.
package net.minecraft.world.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class PlayerEnderChestContainer extends net.minecraft.world.SimpleContainer {
    public PlayerEnderChestContainer() { super(27); }

    /** createTag: each non-empty stack with its "Slot". */
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128344_("Slot", (byte) i);
            stack.m_41739_(tag);
            list.add(tag);
        }
        return list;
    }
}
