// Stand-in for Minecraft 1.20.1: EntityTypeTags, the vanilla tags the mod names (files in the stand-in's data/minecraft/tags).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class EntityTypeTags {
    private static final ResourceKey<? extends Registry<net.minecraft.world.entity.EntityType<?>>> REGISTRY = Registries.f_256939_;

    /** freeze_immune_entity_types */
    public static final TagKey<net.minecraft.world.entity.EntityType<?>> f_144294_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "freeze_immune_entity_types"));
}
