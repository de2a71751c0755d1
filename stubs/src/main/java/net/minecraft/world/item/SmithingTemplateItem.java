// Stand-in for Minecraft 1.20.1: SmithingTemplateItem, declared as the mod calls it.
package net.minecraft.world.item;

public class SmithingTemplateItem extends Item {
}
