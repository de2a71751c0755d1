// Stand-in for Minecraft 1.20.1: ItemLike, anything that stands for an item (an item, a block).
package net.minecraft.world.level;

public interface ItemLike {
    net.minecraft.world.item.Item m_5456_();
}
