// Stand-in for Minecraft 1.20.1: PlayerModel, declared as the mod calls it.
package net.minecraft.client.model;

public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> {
}
