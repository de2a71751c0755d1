// Stand-in for Minecraft 1.20.1: DyeableLeatherItem, an item whose colour is kept in display.color.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

/**
 * Unlike vanilla, this stub has no getColor or setColor.
 */
public interface DyeableLeatherItem {
    default boolean m_41113_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128425_("color", 99);
    }

    default void m_41123_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        if (display != null && display.m_128441_("color")) display.m_128473_("color");
    }
}
