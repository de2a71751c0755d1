// Stand-in for Minecraft 1.20.1: ArmorItem, declared as the mod calls it.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public enum Type {
        ;
    }
}
