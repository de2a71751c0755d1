// Stand-in for Minecraft 1.20.1: ItemEntity, a dropped item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends net.minecraft.world.entity.Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    @SuppressWarnings("unchecked")
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this((EntityType<ItemEntity>) EntityType.m_20632_("minecraft:item").orElseThrow(), level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public ItemStack getItem() { return m_32055_(); }
    /** setNoPickUpDelay */
    public void m_32061_() { pickupDelay = 0; }
    /** setPickUpDelay */
    public void m_32010_(int ticks) { pickupDelay = ticks; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // Pickup runs from the item's own tick here, unlike Minecraft, where the player's touch
        // triggers it.
        if (pickupDelay == 0 && level() != null && !level().f_46443_) {
            for (net.minecraft.world.entity.player.Player p : level().m_6443_(net.minecraft.world.entity.player.Player.class,
                    m_20191_().m_82377_(1.0, 0.5, 1.0), p -> p.m_6084_() && !p.m_5833_())) {
                p.m_150109_().m_36054_(item);
                if (item.m_41619_()) break;
            }
        }
        if (item.m_41619_() || ++age >= 6000) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Age", age);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        pickupDelay = tag.m_128451_("PickupDelay");
        age = tag.m_128451_("Age");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
}
