// Stand-in for Minecraft 1.20.1: InteractionResultHolder, declared as the mod calls it.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
