// Stand-in for Minecraft Forge 47 (1.20.1): EnchantmentLevelSetEvent, the level an enchanting table offers in one row.
package net.minecraftforge.event.enchanting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EnchantmentLevelSetEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level level;
    private final BlockPos pos;
    private final int enchantRow;
    private final int power;
    private final ItemStack itemStack;
    private final int originalLevel;
    private int enchantLevel;

    public EnchantmentLevelSetEvent(Level level, BlockPos pos, int enchantRow, int power, ItemStack itemStack, int enchantLevel) {
        this.level = level;
        this.pos = pos;
        this.enchantRow = enchantRow;
        this.power = power;
        this.itemStack = itemStack;
        this.originalLevel = enchantLevel;
        this.enchantLevel = enchantLevel;
    }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public int getEnchantRow() { return enchantRow; }
    public int getPower() { return power; }
    public ItemStack getItem() { return itemStack; }
    public int getOriginalLevel() { return originalLevel; }
    public int getEnchantLevel() { return enchantLevel; }
    public void setEnchantLevel(int level) { enchantLevel = level; }
}
