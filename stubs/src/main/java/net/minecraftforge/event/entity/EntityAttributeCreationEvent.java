// Stand-in for Minecraft Forge 47 (1.20.1): EntityAttributeCreationEvent, mod-bus event giving new entity types their attributes.
package net.minecraftforge.event.entity;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

public class EntityAttributeCreationEvent extends net.minecraftforge.eventbus.api.Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) {
        this.map = map;
    }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        // Only a second put for the same type throws here; Forge throws when vanilla already gives
        // the type attributes.
        if (this.map.putIfAbsent(entity, map) != null)
            throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
    }
}
