// Stand-in for Minecraft 1.20.1: Containers, drops a container's stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void m_19002_(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, container.m_8020_(i));
        }
    }

    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.m_41619_()) {
            // Splits by max stack size at the exact point, unlike Minecraft's random counts,
            // offsets and motion.
            ItemEntity entity = new ItemEntity(level, x, y, z, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
            level.m_7967_(entity);
        }
    }
}
