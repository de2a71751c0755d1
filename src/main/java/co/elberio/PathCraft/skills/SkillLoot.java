/*
 * Creates a deferred register for global loot modifier codecs in the pathcraft namespace, adds the
 * skill loot modifier's codec under the name skill_loot, and attaches the register to the mod
 * event bus passed to register.
 */
package co.elberio.PathCraft.skills;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the codec of the skill loot modifier.
 */
public final class SkillLoot {

    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "pathcraft");

    /**
     * SKILL_LOOT holds a value only after register has attached MODIFIERS to the mod bus and
     * registration has run.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> SKILL_LOOT =
            MODIFIERS.register("skill_loot", SkillLootModifier.CODEC);

    public static void register(IEventBus modBus) {
        MODIFIERS.register(modBus);
    }

    private SkillLoot() {}
}
