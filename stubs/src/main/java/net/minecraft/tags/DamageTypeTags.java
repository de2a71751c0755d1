// Stand-in for Minecraft 1.20.1: DamageTypeTags, the vanilla tags the mod names (files in the stand-in's data/minecraft/tags).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypeTags {
    private static final ResourceKey<? extends Registry<net.minecraft.world.damagesource.DamageType>> REGISTRY = Registries.f_268580_;

    /** is_explosion */
    public static final TagKey<net.minecraft.world.damagesource.DamageType> f_268415_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "is_explosion"));
    /** is_projectile */
    public static final TagKey<net.minecraft.world.damagesource.DamageType> f_268524_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "is_projectile"));
    /** bypasses_invulnerability */
    public static final TagKey<net.minecraft.world.damagesource.DamageType> f_268738_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "bypasses_invulnerability"));
}
