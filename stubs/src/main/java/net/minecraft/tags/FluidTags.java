// Stand-in for Minecraft 1.20.1: FluidTags, the vanilla tags the mod names (files in the stand-in's data/minecraft/tags).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class FluidTags {
    private static final ResourceKey<? extends Registry<net.minecraft.world.level.material.Fluid>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("fluid"));

    /** water */
    public static final TagKey<net.minecraft.world.level.material.Fluid> f_13131_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "water"));
    /** lava */
    public static final TagKey<net.minecraft.world.level.material.Fluid> f_13132_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "lava"));
}
