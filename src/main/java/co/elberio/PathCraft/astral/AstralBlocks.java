/*
 * Registers two blocks and one block item under the pathcraft namespace through deferred
 * registers: a solid astral block and a lining block built from AstralLiningBlock. register must
 * be given the mod event bus so that both registers attach before registration happens.
 */
package co.elberio.PathCraft.astral;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AstralBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "pathcraft");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "pathcraft");

    /**
     * The lining below repeats this block's map colour, strength pair, light function, push
     * reaction and trailing property calls, so a change to shared behaviour has to be made in both
     * places.
     */
    public static final RegistryObject<Block> ASTRAL_BLOCK = BLOCKS.register("astral_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> 9)
                    .m_278166_(PushReaction.BLOCK)
                    .m_222994_()
                    .m_60922_((state, level, pos, type) -> false)));
    /**
     * The supplier calls ASTRAL_BLOCK.get(), so it depends on the block being registered by the
     * time items resolve.
     */
    public static final RegistryObject<Item> ASTRAL_ITEM = ITEMS.register("astral_block",
            () -> new BlockItem(ASTRAL_BLOCK.get(), new Item.Properties()));

    /**
     * Unlike the block above, this one adds extra property calls and uses AstralLiningBlock. Each
     * predicate lambda answers false for every state, level and position.
     */
    public static final RegistryObject<Block> ASTRAL_LINING = BLOCKS.register("astral_lining",
            () -> new AstralLiningBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60910_()
                    .m_60955_()
                    .m_280170_()
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_60953_(state -> 9)
                    .m_278166_(PushReaction.BLOCK)
                    .m_222994_()
                    .m_60922_((state, level, pos, type) -> false)
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false)));

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }

    private AstralBlocks() {
    }
}
