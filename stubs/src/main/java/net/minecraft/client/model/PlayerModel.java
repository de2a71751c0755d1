// Stand-in for Minecraft 1.20.1: PlayerModel, the player's body parts.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public boolean f_102817_;
}
