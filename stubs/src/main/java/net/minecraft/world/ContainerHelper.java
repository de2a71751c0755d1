// Stand-in for Minecraft 1.20.1: ContainerHelper, a container's stacks saved as an "Items" list of slotted tags.
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {}

    /** saveAllItems: each non-empty stack with its "Slot", under "Items". */
    public static void saveAllItems(CompoundTag tag, ItemStack[] items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].m_41619_()) continue;
            CompoundTag one = new CompoundTag();
            one.m_128344_("Slot", (byte) i);
            items[i].m_41739_(one);
            list.add(one);
        }
        tag.m_128365_("Items", list);
    }

    /** loadAllItems: the stacks back into their slots; slots not in the tag are emptied. */
    public static void loadAllItems(CompoundTag tag, ItemStack[] items) {
        // Emptying every slot first is this stub's own step; Minecraft's loadAllItems leaves slots
        // that are absent from the tag untouched.
        Arrays.fill(items, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            int slot = one.m_128445_("Slot") & 255;
            if (slot < items.length) items[slot] = ItemStack.m_41712_(one);
        }
    }
}
