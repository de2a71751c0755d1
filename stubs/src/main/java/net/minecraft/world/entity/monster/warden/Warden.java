// Stand-in for Minecraft 1.20.1: Warden, declared as the mod calls it.
package net.minecraft.world.entity.monster.warden;

public class Warden extends net.minecraft.world.entity.monster.Monster {
}
