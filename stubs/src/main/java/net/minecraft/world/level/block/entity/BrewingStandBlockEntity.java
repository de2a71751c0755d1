// Stand-in for Minecraft 1.20.1: BrewingStandBlockEntity, a brewing stand's 5 slots (3 bottles, ingredient,
// fuel), its brew clock and fuel. The clock runs as vanilla's does; mixing potions is not rebuilt here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    int brewTime;
    int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BREWING_STAND, pos, state); }

    @Override protected int slots() { return 5; }
    @Override protected Component m_6820_() { return Component.m_237115_("container.brewing"); }
    /**
     * No menu is built here, so the result is null, while vanilla opens a brewing stand menu.
     */
    @Override protected AbstractContainerMenu m_6555_(int id, Inventory inventory) { return null; }

    /** One tick: refuel from blaze powder, run the 400-tick clock while there is something to brew. */
    public static void m_155285_(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelStack = stand.items[4];
        if (stand.fuel <= 0 && !fuelStack.m_41619_() && fuelStack.m_150930_(Items.f_42593_)) {
            stand.fuel = 20;
            fuelStack.m_41774_(1);
            stand.m_6596_();
        }
        boolean brewable = !stand.items[3].m_41619_()
                && (!stand.items[0].m_41619_() || !stand.items[1].m_41619_() || !stand.items[2].m_41619_());
        if (stand.brewTime > 0) {
            stand.brewTime--;
            // Vanilla also stops the clock when the ingredient item changes mid-brew, but here it
            // stops only when nothing can be brewed.
            if (!brewable) stand.brewTime = 0;
            stand.m_6596_();
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = 400;
            stand.m_6596_();
        }
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        brewTime = tag.m_128448_("BrewTime");
        fuel = tag.m_128445_("Fuel");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128376_("BrewTime", (short) brewTime);
        tag.m_128344_("Fuel", (byte) fuel);
    }
}
