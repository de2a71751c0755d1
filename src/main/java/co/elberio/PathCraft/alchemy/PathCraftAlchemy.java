/*
 * Builds the deferred registers for the lab's block, block item, block entity type and menu type
 * under the pathcraft namespace. It also attaches them and a creative-tab listener to the mod
 * event bus.
 */
package co.elberio.PathCraft.alchemy;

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
 * Registers the Alchemist's Lab: its block, item, block entity and menu.
 */
public final class PathCraftAlchemy {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "pathcraft");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "pathcraft");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "pathcraft");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, "pathcraft");

    /**
     * The suppliers run only when the registers fire, which is why the item and block entity can
     * call LAB_BLOCK.get() inside them; calling get() before registration is not valid.
     */
    public static final RegistryObject<Block> LAB_BLOCK = BLOCKS.register("alchemists_lab", AlchemyLabBlock::new);
    public static final RegistryObject<Item> LAB_ITEM = ITEMS.register("alchemists_lab",
            () -> new BlockItem(LAB_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<AlchemyLabBlockEntity>> LAB_ENTITY =
            BLOCK_ENTITIES.register("alchemists_lab", () -> BlockEntityType.Builder
                    .m_155273_(AlchemyLabBlockEntity::new, LAB_BLOCK.get()).m_58966_(null));
    /**
     * The client-side factory rebuilds the menu from a value read off the network buffer, so the
     * opening side must write that value.
     */
    public static final RegistryObject<MenuType<AlchemyLabMenu>> LAB_MENU =
            MENUS.register("alchemists_lab", () -> IForgeMenuType
                    .create((id, inventory, buffer) -> new AlchemyLabMenu(id, inventory, buffer.m_130135_())));

    private PathCraftAlchemy() {
    }

    /**
     * Must be called with the mod bus during mod setup; without it none of these entries are
     * registered and the RegistryObjects stay unbound.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        modBus.addListener(PathCraftAlchemy::onCreativeTab);
    }

    private static void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Adds the lab item to one fixed vanilla tab and leaves every other tab untouched.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(LAB_ITEM);
        }
    }
}
