// Stand-in for Minecraft 1.20.1: Piglin, declared as the mod calls it.
package net.minecraft.world.entity.monster.piglin;

public class Piglin extends net.minecraft.world.entity.monster.Monster implements net.minecraft.world.entity.monster.CrossbowAttackMob {
}
