// Stand-in for Minecraft 1.20.1: BaseContainerBlockEntity, a block entity that is a container with a menu.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container, net.minecraft.world.MenuProvider {
    protected final ItemStack[] items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.items = new ItemStack[slots()];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    protected abstract int slots();
    protected abstract Component m_6820_();
    protected abstract AbstractContainerMenu m_6555_(int id, Inventory inventory);

    /**
     * This always gives the default name, whereas vanilla gives the custom name when one is set.
     */
    public Component m_5446_() { return m_6820_(); }
    /**
     * The menu is built with no lock check first, unlike vanilla, which refuses a locked
     * container.
     */
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return m_6555_(id, inventory); }

    public int m_6643_() { return items.length; }
    public boolean m_7983_() {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }
    /** Takes up to count from the slot (the slot keeps the rest). */
    public ItemStack m_7407_(int slot, int count) {
        ItemStack have = m_8020_(slot);
        if (have.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = have.m_41777_();
        taken.m_41764_(Math.min(count, have.m_41613_()));
        have.m_41774_(taken.m_41613_());
        if (have.m_41619_()) items[slot] = ItemStack.f_41583_;
        m_6596_();
        return taken;
    }
    public ItemStack m_8016_(int slot) {
        ItemStack have = m_8020_(slot);
        if (slot >= 0 && slot < items.length) items[slot] = ItemStack.f_41583_;
        return have;
    }
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.length) return;
        items[slot] = stack;
        m_6596_();
    }
    /** Usable while the block entity is still in place and the player within 8 blocks of it. */
    public boolean m_6542_(Player player) {
        if (f_58857_ == null || f_58857_.m_7702_(f_58858_) != this) return false;
        return player.m_20275_(f_58858_.getX() + 0.5, f_58858_.getY() + 0.5, f_58858_.getZ() + 0.5) <= 64.0;
    }
    public void m_6211_() { Arrays.fill(items, ItemStack.f_41583_); }

    /**
     * Only items and Forge data are read here, while vanilla also restores the lock key and the
     * custom name.
     */
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        net.minecraft.world.ContainerHelper.loadAllItems(tag, items);
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        net.minecraft.world.ContainerHelper.saveAllItems(tag, items);
    }
}
