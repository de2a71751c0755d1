// Stand-in for Minecraft 1.20.1: Animal, declared as the mod calls it.
package net.minecraft.world.entity.animal;

public abstract class Animal extends net.minecraft.world.entity.AgeableMob {
}
