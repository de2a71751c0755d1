// Stand-in for Minecraft 1.20.1: SmithingTemplateItem.
package net.minecraft.world.item;

/**
 * Minecraft's constructor takes tooltip texts and slot icons rather than properties.
 */
public class SmithingTemplateItem extends Item {
    public SmithingTemplateItem(Item.Properties properties) {
        super(properties);
    }
}
