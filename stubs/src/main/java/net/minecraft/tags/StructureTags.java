// Stand-in for Minecraft 1.20.1: StructureTags, the vanilla tags the mod names (files in the stand-in's data/minecraft/tags).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class StructureTags {
    private static final ResourceKey<? extends Registry<net.minecraft.world.level.levelgen.structure.Structure>> REGISTRY = Registries.f_256944_;

    /** village */
    public static final TagKey<net.minecraft.world.level.levelgen.structure.Structure> f_215889_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "village"));
}
