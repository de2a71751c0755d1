// Stand-in for Minecraft 1.20.1: HangingEntity, an entity fixed to a block face (paintings, item frames).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends net.minecraft.world.entity.Entity {
    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) { super(type, level); }
}
