/*
 * Declares the Arcane Forge's block, block item, block-entity type and menu type as deferred
 * registry entries in the pathcraft namespace, and hooks them onto the mod event bus. Nothing is
 * built when the fields load. Each supplier runs only when Forge fires its registry events, and
 * those events reach these registers only after register has been given the mod bus. The item and
 * block-entity suppliers call FORGE_BLOCK.get, so they rely on the block already being registered.
 */
package co.elberio.PathCraft.forge;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block, item, block-entity type, and menu type for the Arcane Forge, registered on
 * the mod event bus.
 */
public final class PathCraftForge {

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "pathcraft");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "pathcraft");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "pathcraft");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, "pathcraft");

    public static final RegistryObject<Block> FORGE_BLOCK =
            BLOCKS.register("arcane_forge", ArcaneForgeBlock::new);

    public static final RegistryObject<Item> FORGE_ITEM =
            ITEMS.register("arcane_forge", () -> new BlockItem(FORGE_BLOCK.get(), new Item.Properties()));

    /**
     * Builds a type that is valid only for FORGE_BLOCK, passing null for the data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<ArcaneForgeBlockEntity>> FORGE_ENTITY =
            BLOCK_ENTITIES.register("arcane_forge", () -> BlockEntityType.Builder
                    .m_155273_(ArcaneForgeBlockEntity::new, FORGE_BLOCK.get()).m_58966_(null));

    /**
     * The client-side factory rebuilds the menu from the window id, the player's inventory and one
     * value read from the extra-data buffer, so whatever opens this menu on the server must write
     * that value into the buffer.
     */
    public static final RegistryObject<MenuType<ArcaneForgeMenu>> FORGE_MENU =
            MENUS.register("arcane_forge", () -> IForgeMenuType.create(
                    (id, inventory, buf) -> new ArcaneForgeMenu(id, inventory, buf.m_130135_())));

    /**
     * Must run once with the mod bus. Without it none of the four registers fire and every
     * RegistryObject here stays unresolved.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus); ITEMS.register(modBus); BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus); modBus.addListener(PathCraftForge::onCreativeTab);
    }

    /**
     * Adds the forge item to a single vanilla creative tab; the build events for all other tabs
     * leave it out.
     */
    private static void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256791_)
            event.accept(FORGE_ITEM);
    }

    private PathCraftForge() {}
}
