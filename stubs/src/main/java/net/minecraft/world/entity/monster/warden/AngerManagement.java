// Stand-in for Minecraft 1.20.1: AngerManagement, declared as the mod calls it.
package net.minecraft.world.entity.monster.warden;

public class AngerManagement {
}
