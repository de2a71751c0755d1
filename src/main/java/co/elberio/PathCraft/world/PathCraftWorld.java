/*
 * Creates the pathcraft-namespace deferred registers for the standing block and its block entity
 * type; register must attach both to the mod event bus before either RegistryObject can be read,
 * or their get calls fail.
 */
package co.elberio.PathCraft.world;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the standing block and its block entity.
 */
public final class PathCraftWorld {

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "pathcraft");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "pathcraft");

    public static final RegistryObject<Block> STANDING_BLOCK = BLOCKS.register("standing_block", StandingBlock::new);

    /**
     * The builder calls STANDING_BLOCK.get() inside the supplier, so it runs only when block
     * entity types are registered, after the block exists; the type is valid on that single block.
     */
    public static final RegistryObject<BlockEntityType<StandingBlockEntity>> STANDING_ENTITY =
            BLOCK_ENTITIES.register("standing_block",
                    () -> BlockEntityType.Builder.m_155273_(StandingBlockEntity::new, STANDING_BLOCK.get()).m_58966_(null));

    private PathCraftWorld() {
    }

    public static void register(final IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
