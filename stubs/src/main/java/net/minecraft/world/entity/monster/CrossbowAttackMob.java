// Stand-in for Minecraft 1.20.1: CrossbowAttackMob, declared as the mod calls it.
package net.minecraft.world.entity.monster;

public interface CrossbowAttackMob extends RangedAttackMob {
}
