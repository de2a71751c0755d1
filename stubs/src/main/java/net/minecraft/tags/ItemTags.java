// Stand-in for Minecraft 1.20.1: ItemTags, the vanilla tags the mod names (files in the stand-in's data/minecraft/tags).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ItemTags {
    private static final ResourceKey<? extends Registry<net.minecraft.world.item.Item>> REGISTRY = Registries.f_256913_;

    /** fishes */
    public static final TagKey<net.minecraft.world.item.Item> f_13156_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "fishes"));
    /** axes */
    public static final TagKey<net.minecraft.world.item.Item> f_271207_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "axes"));
}
