/*
 * Registers the desk block, its block item, a point-of-interest type and a Sage villager
 * profession. Registration runs through four deferred registers that `register` attaches to the
 * mod event bus. Each supplier reads an earlier entry: the item and the POI read `DESK_BLOCK`, and
 * the profession reads `SAGE_POI`. Because of this, none of them can be built before its registry
 * fills.
 */
package co.elberio.PathCraft.trade;

import com.google.common.collect.ImmutableSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The Scriptorium Desk and the Sage. */
public final class PathCraftTrades {

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "pathcraft");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "pathcraft");
    private static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(ForgeRegistries.POI_TYPES, "pathcraft");
    private static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, "pathcraft");

    public static final RegistryObject<Block> DESK_BLOCK = BLOCKS.register(
            "scriptorium_desk", ScriptoriumDeskBlock::new);

    public static final RegistryObject<Item> DESK_ITEM = ITEMS.register(
            "scriptorium_desk", () -> new BlockItem(DESK_BLOCK.get(), new Item.Properties()));

    /** The Sage's work station: every state of the desk. */
    public static final RegistryObject<PoiType> SAGE_POI = POI_TYPES.register(
            "sage", () -> new PoiType(
                    ImmutableSet.copyOf(DESK_BLOCK.get().m_49965_().m_61056_()),
                    1, 1));

    /**
     * The job-site and acquirable-site predicates are the same, so only a desk POI both assigns
     * and keeps the Sage. Both item and block sets are empty.
     */
    public static final RegistryObject<VillagerProfession> SAGE = PROFESSIONS.register(
            "sage", () -> new VillagerProfession(
                    "sage",
                    holder -> holder.m_203334_() == SAGE_POI.get(),
                    holder -> holder.m_203334_() == SAGE_POI.get(),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    SoundEvents.f_12571_));

    /**
     * This must run before registry events fire. A register attached later leaves its
     * `RegistryObject`s without a value.
     */
    public static void register(final IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        POI_TYPES.register(modBus);
        PROFESSIONS.register(modBus);
        modBus.addListener(PathCraftTrades::onCreativeTab);
    }

    private static void onCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by identity, so the desk item goes into this one tab only.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(DESK_ITEM);
        }
    }

    private PathCraftTrades() {}
}
