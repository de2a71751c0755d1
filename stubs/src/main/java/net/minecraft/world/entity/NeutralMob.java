// Stand-in for Minecraft 1.20.1: NeutralMob, declared as the mod calls it.
package net.minecraft.world.entity;

public interface NeutralMob {
}
