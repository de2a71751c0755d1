// Stand-in for Minecraft 1.20.1: Wolf, declared as the mod calls it.
package net.minecraft.world.entity.animal;

public class Wolf extends net.minecraft.world.entity.TamableAnimal implements net.minecraft.world.entity.NeutralMob {
}
