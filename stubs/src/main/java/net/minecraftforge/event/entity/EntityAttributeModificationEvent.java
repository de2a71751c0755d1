// Stand-in for Minecraft Forge 47 (1.20.1): EntityAttributeModificationEvent, mod-bus event adding attributes to
// existing entity types. The map is type -> (attribute -> base value; null = the attribute's default value).
package net.minecraftforge.event.entity;

import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class EntityAttributeModificationEvent extends net.minecraftforge.eventbus.api.Event {
    private final Map<EntityType<? extends LivingEntity>, Map<Attribute, Double>> attributes;

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, Map<Attribute, Double>> attributes) {
        this.attributes = attributes;
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) {
        attributes.computeIfAbsent(entityType, t -> new java.util.LinkedHashMap<>()).put(attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        attributes.computeIfAbsent(entityType, t -> new java.util.LinkedHashMap<>()).put(attribute, null);
    }

    /**
     * Forge also counts the type's vanilla default attributes; this stub does not.
     */
    public boolean has(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        Map<Attribute, Double> m = attributes.get(entityType);
        return m != null && m.containsKey(attribute);
    }

    /**
     * Forge lists every type that has default attributes, not only the types added here.
     */
    public List<EntityType<? extends LivingEntity>> getTypes() {
        return List.copyOf(attributes.keySet());
    }
}
