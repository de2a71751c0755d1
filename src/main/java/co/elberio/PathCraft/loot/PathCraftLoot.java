/*
 * Holds a deferred register of global loot modifier codecs and puts MagicLootModifier's codec in
 * it; register must be given the mod event bus for the entry to exist.
 */
package co.elberio.PathCraft.loot;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the mod's global loot modifiers. */
public final class PathCraftLoot {

    /**
     * Entries land in the pathcraft namespace.
     */
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> MODIFIERS = DeferredRegister.create(
            ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "pathcraft");

    /**
     * MagicLootModifier.codec() returns this entry.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> MAGIC_LOOT = MODIFIERS.register("magic_loot",
            MagicLootModifier.CODEC);

    public static void register(IEventBus modBus) {
        MODIFIERS.register(modBus);
    }

    private PathCraftLoot() {
    }
}
