// Stand-in for Minecraft 1.20.1: VillagerProfession, declared as the mod calls it.
package net.minecraft.world.entity.npc;

public class VillagerProfession {
}
