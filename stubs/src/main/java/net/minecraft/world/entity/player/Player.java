// Stand-in for Minecraft 1.20.1: Player, declared as the mod calls it.
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
}
