// Stand-in for Minecraft Forge 47 (1.20.1): Tags, Forge's common tag keys.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only these few of Forge's many common tags exist here.
 */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "bosses"));
    }

    public static class Items {
        public static final TagKey<Item> INGOTS_GOLD = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "ingots/gold"));
        public static final TagKey<Item> NUGGETS_GOLD = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "nuggets/gold"));
    }
}
