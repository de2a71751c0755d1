// Stand-in for Minecraft Forge 47 (1.20.1): ForgeRegistries, the game's registries by kind.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The all and byKey methods have no counterpart in Forge's ForgeRegistries, and Keys holds just
 * one of Forge's many registry keys.
 */
public class ForgeRegistries {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> BY_KEY = new ConcurrentHashMap<>();

    public static final IForgeRegistry<net.minecraft.world.level.block.Block> BLOCKS = make("minecraft", "block", "air");
    public static final IForgeRegistry<net.minecraft.world.item.Item> ITEMS = make("minecraft", "item", "air");
    public static final IForgeRegistry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPES = make("minecraft", "entity_type", "pig");
    public static final IForgeRegistry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPES = make("minecraft", "block_entity_type", null);
    public static final IForgeRegistry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTES = make("minecraft", "attribute", null);
    public static final IForgeRegistry<net.minecraft.world.item.enchantment.Enchantment> ENCHANTMENTS = make("minecraft", "enchantment", null);
    public static final IForgeRegistry<net.minecraft.world.effect.MobEffect> MOB_EFFECTS = make("minecraft", "mob_effect", null);
    public static final IForgeRegistry<net.minecraft.world.item.alchemy.Potion> POTIONS = make("minecraft", "potion", "empty");
    /** Holds the particle types; a simple type is its own ParticleOptions. */
    public static final IForgeRegistry<net.minecraft.core.particles.ParticleOptions> PARTICLE_TYPES = make("minecraft", "particle_type", null);
    public static final IForgeRegistry<net.minecraft.sounds.SoundEvent> SOUND_EVENTS = make("minecraft", "sound_event", null);
    public static final IForgeRegistry<net.minecraft.world.entity.ai.village.poi.PoiType> POI_TYPES = make("minecraft", "point_of_interest_type", null);
    public static final IForgeRegistry<net.minecraft.world.entity.npc.VillagerProfession> VILLAGER_PROFESSIONS = make("minecraft", "villager_profession", "none");

    public static final class Keys {
        public static final ResourceKey<Registry<com.mojang.serialization.Codec<? extends net.minecraftforge.common.loot.IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));
    }

    private static <V> ForgeRegistry<V> make(String ns, String name, String defaultPath) {
        ResourceKey<Registry<V>> key = ResourceKey.m_135788_(new ResourceLocation(ns, name));
        ForgeRegistry<V> registry = new ForgeRegistry<>(key, defaultPath == null ? null : new ResourceLocation("minecraft", defaultPath));
        BY_KEY.put(key, registry);
        return registry;
    }

    /** Every registry made so far. */
    public static java.util.List<ForgeRegistry<?>> all() {
        return java.util.List.copyOf(BY_KEY.values());
    }

    /** The registry behind a registry key (made empty on first use for kinds without a field, e.g. menus). */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) BY_KEY.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key, null));
    }
}
