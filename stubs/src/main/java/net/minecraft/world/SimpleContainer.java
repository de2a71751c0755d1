// Stand-in for Minecraft 1.20.1: SimpleContainer, declared as the mod calls it.
package net.minecraft.world;

public class SimpleContainer implements Container {
}
