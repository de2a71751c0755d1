// Stand-in for Minecraft 1.20.1: Cat, declared as the mod calls it.
package net.minecraft.world.entity.animal;

public class Cat extends net.minecraft.world.entity.TamableAnimal {
}
