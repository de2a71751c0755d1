// Stand-in for Minecraft 1.20.1: BlockTags, the vanilla tags the mod names (files in the stand-in's data/minecraft/tags).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BlockTags {
    private static final ResourceKey<? extends Registry<net.minecraft.world.level.block.Block>> REGISTRY = Registries.f_256747_;

    /** leaves */
    public static final TagKey<net.minecraft.world.level.block.Block> f_13035_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "leaves"));
    /** crops */
    public static final TagKey<net.minecraft.world.level.block.Block> f_13073_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "crops"));
    /** fire */
    public static final TagKey<net.minecraft.world.level.block.Block> f_13076_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "fire"));
    /** logs */
    public static final TagKey<net.minecraft.world.level.block.Block> f_13106_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "logs"));
    /** candles */
    public static final TagKey<net.minecraft.world.level.block.Block> f_144265_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "candles"));
    /** candle_cakes */
    public static final TagKey<net.minecraft.world.level.block.Block> f_144268_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "candle_cakes"));
    /** dirt */
    public static final TagKey<net.minecraft.world.level.block.Block> f_144274_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "dirt"));
    /** mineable/axe */
    public static final TagKey<net.minecraft.world.level.block.Block> f_144280_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "mineable/axe"));
    /** mineable/hoe */
    public static final TagKey<net.minecraft.world.level.block.Block> f_144281_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "mineable/hoe"));
    /** mineable/pickaxe */
    public static final TagKey<net.minecraft.world.level.block.Block> f_144282_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "mineable/pickaxe"));
    /** mineable/shovel */
    public static final TagKey<net.minecraft.world.level.block.Block> f_144283_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "mineable/shovel"));
}
