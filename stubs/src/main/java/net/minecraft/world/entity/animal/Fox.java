// Stand-in for Minecraft 1.20.1: Fox, declared as the mod calls it.
package net.minecraft.world.entity.animal;

public class Fox extends Animal {
}
