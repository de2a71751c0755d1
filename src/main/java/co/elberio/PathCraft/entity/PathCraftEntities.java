/*
 * Declares the mod's two entity types in a Forge deferred register under the "pathcraft"
 * namespace. Each builder lambda runs only when the register fires, which needs register(modBus)
 * to have attached it to the mod event bus first.
 */
package co.elberio.PathCraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's entity types: the spell bolt and the thrown alchemical flask.
 */
public final class PathCraftEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "pathcraft");

    /**
     * The two builders differ in the extra m_20716_ and m_20719_ calls and in their integer
     * arguments, 8 and 1 here against 4 and 10 for the flask.
     */
    public static final RegistryObject<EntityType<SpellBoltEntity>> SPELL_BOLT = ENTITIES.register(
        "spell_bolt",
        () -> EntityType.Builder.<SpellBoltEntity>m_20704_(SpellBoltEntity::new, MobCategory.MISC)
            .m_20699_(0.25f, 0.25f)
            .m_20716_()
            .m_20719_()
            .m_20702_(8)
            .m_20717_(1)
            .m_20712_("pathcraft:spell_bolt")
    );

    public static final RegistryObject<EntityType<ThrownAlchemy>> THROWN_ALCHEMY = ENTITIES.register(
        "thrown_alchemy",
        () -> EntityType.Builder.<ThrownAlchemy>m_20704_(ThrownAlchemy::new, MobCategory.MISC)
            .m_20699_(0.25f, 0.25f)
            .m_20702_(4)
            .m_20717_(10)
            .m_20712_("pathcraft:thrown_alchemy")
    );

    /**
     * Call this with the mod event bus before the registry events fire; until then SPELL_BOLT and
     * THROWN_ALCHEMY hold no value.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }

    private PathCraftEntities() {}
}
