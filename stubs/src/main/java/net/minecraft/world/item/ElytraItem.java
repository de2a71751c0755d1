// Stand-in for Minecraft 1.20.1: ElytraItem.
package net.minecraft.world.item;

/**
 * Unlike vanilla, this stub cannot be equipped by using it and cannot be repaired with phantom
 * membrane.
 */
public class ElytraItem extends Item {
    public ElytraItem(Item.Properties properties) {
        super(properties);
    }
}
