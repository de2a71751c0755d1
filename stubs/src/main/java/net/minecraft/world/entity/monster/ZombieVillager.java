// Stand-in for Minecraft 1.20.1: ZombieVillager, declared as the mod calls it.
package net.minecraft.world.entity.monster;

public class ZombieVillager extends Zombie {
}
