// Stand-in for Minecraft 1.20.1: FishingRodItem.
package net.minecraft.world.item;

/**
 * Using this stub's rod passes, where vanilla casts a fishing hook.
 */
public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }
}
