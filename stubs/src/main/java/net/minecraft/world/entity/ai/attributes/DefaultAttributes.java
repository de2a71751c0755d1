// Stand-in for Minecraft 1.20.1: DefaultAttributes, the attribute supplier of each living entity type: the vanilla
// sets (also listed in the loader's ModLoader.ENTITY_ATTRIBUTES, so EntityAttributeModificationEvent sees them), the
// sets EntityAttributeCreationEvent gave new types, plus whatever the modification event added.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModLoader;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> VANILLA = new ConcurrentHashMap<>();

    /** getSupplier: the type's set with the loader's additions; living types nobody registered get the plain living set. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier base = ModLoader.ENTITY_ATTRIBUTE_SUPPLIERS.get(type);
        if (base == null) base = VANILLA.get(type);
        // A living type with no registered set gets the bare living set here; Minecraft's
        // getSupplier has no such fallback.
        if (base == null) base = LivingEntity.m_21183_().m_22265_();
        Map<Attribute, Double> added = ModLoader.ENTITY_ATTRIBUTES.get(type);
        if (added == null || added.isEmpty()) return base;
        AttributeSupplier.Builder builder = new AttributeSupplier.Builder(base);
        added.forEach((attribute, value) -> {
            if (value != null) builder.m_22268_(attribute, value);
            else if (!builder.hasAttribute(attribute)) builder.m_22266_(attribute);
        });
        return builder.m_22265_();
    }

    /** hasSupplier */
    public static boolean m_22301_(EntityType<?> type) {
        return VANILLA.containsKey(type) || ModLoader.ENTITY_ATTRIBUTE_SUPPLIERS.containsKey(type);
    }

    /** Sets a vanilla type's set and lists it for the loader's modification event. */
    @SuppressWarnings("unchecked")
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        VANILLA.put(type, supplier);
        synchronized (ModLoader.ENTITY_ATTRIBUTES) {
            ModLoader.ENTITY_ATTRIBUTES.computeIfAbsent((EntityType<? extends LivingEntity>) type, t -> new LinkedHashMap<>())
                .putAll(supplier.bases());
        }
    }
}
