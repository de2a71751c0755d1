// Stand-in for Minecraft 1.20.1: UseOnContext, declared as the mod calls it.
package net.minecraft.world.item.context;

public class UseOnContext {
}
