// Stand-in for Minecraft 1.20.1: UseAnim, declared as the mod calls it.
package net.minecraft.world.item;

public enum UseAnim {
    ;
}
