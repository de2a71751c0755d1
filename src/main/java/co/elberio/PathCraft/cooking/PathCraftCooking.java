/*
 * Registers the feast block and one FeastItem per FeastBlock.Kind, each with a stack size of 1,
 * through deferred registers. register() must be given the mod event bus so the registers resolve
 * their RegistryObjects. It also adds the feast items to one creative tab.
 */
package co.elberio.PathCraft.cooking;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class PathCraftCooking {
    private PathCraftCooking() {}

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "pathcraft");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "pathcraft");

    public static final RegistryObject<Block> FEAST = BLOCKS.register("feast", FeastBlock::new);

    public static final Map<FeastBlock.Kind, RegistryObject<Item>> FEAST_ITEMS = new EnumMap<>(FeastBlock.Kind.class);
    static {
        for (FeastBlock.Kind kind : FeastBlock.Kind.values()) {
            // Item ids are "feast_" plus the kind's name; the supplier reads FEAST lazily, so the
            // block must be registered before any item is built.
            FEAST_ITEMS.put(kind, ITEMS.register("feast_" + kind.m_7912_(),
                    () -> new FeastItem((FeastBlock) FEAST.get(), kind, new Item.Properties().m_41487_(1))));
        }
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(PathCraftCooking::onCreativeTab);
    }

    private static void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Items are added only for this tab key, in the enum order of Kind, which EnumMap keeps.
        if (event.getTabKey() == CreativeModeTabs.f_256839_) FEAST_ITEMS.values().forEach(event::accept);
    }
}
