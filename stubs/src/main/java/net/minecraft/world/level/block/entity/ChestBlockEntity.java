// Stand-in for Minecraft 1.20.1: ChestBlockEntity, a chest's 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the game's chest, this stub counts no players who have it open, so it has no lid motion
 * or open and close sounds.
 */
public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHEST, pos, state); }

    @Override protected int slots() { return 27; }
    @Override protected Component m_6820_() { return Component.m_237115_("container.chest"); }
    @Override protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        m_59640_(inventory.f_35978_);
        return net.minecraft.world.inventory.ChestMenu.m_39237_(id, inventory, this);
    }
}
