// Stand-in for Minecraft 1.20.1: FlyingAnimal, declared as the mod calls it.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
