/*
 * Registers the mod's items through one Forge deferred register and lists some of them in creative
 * tabs. Each field and static block queues an item supplier under a registry id as the class
 * initializes, in declaration order, and the maps keep enum order because they are linked. Calling
 * register with the mod event bus first initializes the class, so every entry is queued before the
 * register is attached. Items are built lazily by their suppliers, so a RegistryObject only
 * resolves to an item after registration has run.
 */
package co.elberio.PathCraft.item;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's item registrations: spell foci, scrolls, wands, wondrous items, alchemicals and armor. */
public final class PathCraftItems {

    /**
     * All ids below land in the "pathcraft" namespace; each queued id must be distinct across the
     * whole class, including the ids produced by the enum loops.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "pathcraft");

    /**
     * The four foci are built by the same no-argument constructor and differ here only by registry
     * id.
     */
    public static final RegistryObject<Item> WAND = ITEMS.register("wand", SpellFocusItem::new);
    public static final RegistryObject<Item> STAFF = ITEMS.register("staff", SpellFocusItem::new);
    public static final RegistryObject<Item> ORB = ITEMS.register("orb", SpellFocusItem::new);
    public static final RegistryObject<Item> TOME = ITEMS.register("tome", SpellFocusItem::new);
    public static final RegistryObject<Item> SCROLL = ITEMS.register("scroll", ScrollItem::new);
    public static final RegistryObject<Item> SPELL_WAND = ITEMS.register("spell_wand", SpellWandItem::new);

    public static final RegistryObject<Item> SPELL_POTION = ITEMS.register("spell_potion", SpellPotionItem::new);
    public static final RegistryObject<Item> SPELL_STAFF = ITEMS.register("spell_staff", SpellStaffItem::new);

    /** Hidework template, stacking to 16. */
    public static final RegistryObject<Item> HIDEWORK_TEMPLATE =
            ITEMS.register("hidework_template", () -> new Item(
                    new Item.Properties().m_41487_(16)));

    /** Dragon scales, a plain material item. */
    public static final RegistryObject<Item> DRAGON_SCALE =
            ITEMS.register("dragon_scale", () -> new Item(
                    new Item.Properties()));

    /** Wondrous items, one per kind. */
    public static final Map<String, RegistryObject<Item>> WONDROUS = new LinkedHashMap<>();

    static {
        // Registers one wondrous item per enum constant, keyed by kind.id(); if two kinds shared
        // an id, the later put would replace the earlier entry in the map.
        for (WondrousItem.Kind kind
                : WondrousItem.Kind.values()) {
            // The lambda captures the loop variable kind, so each deferred supplier builds the
            // item for its own kind when registration runs.
            WONDROUS.put(kind.id(), ITEMS.register(kind.id(),
                    () -> new WondrousItem(kind)));
        }
    }

    /** The necklace of fireballs is a spell wand with six charges; the wondrous tools follow,
     *  one per kind. */
    public static final RegistryObject<Item> NECKLACE_OF_FIREBALLS =
            ITEMS.register("necklace_of_fireballs", () -> new SpellWandItem(6));
    /**
     * Filled by the static block below with the same pattern as WONDROUS, keyed by WondrousTool
     * kind ids.
     */
    public static final Map<String, RegistryObject<Item>> WONDROUS_TOOLS = new LinkedHashMap<>();

    static {
        for (WondrousTool.Kind kind
                : WondrousTool.Kind.values()) {
            WONDROUS_TOOLS.put(kind.id(), ITEMS.register(kind.id(),
                    () -> new WondrousTool(kind)));
        }
    }

    /** Alchemical consumables. */
    public static final RegistryObject<Item> ALCHEMIST_BOMB =
            ITEMS.register("alchemist_bomb", () -> new AlchemicalItem(AlchemicalItem.Kind.BOMB));
    public static final RegistryObject<Item> ALCHEMISTS_FIRE =
            ITEMS.register("alchemists_fire", () -> new AlchemicalItem(AlchemicalItem.Kind.FIRE));
    public static final RegistryObject<Item> ACID_FLASK =
            ITEMS.register("acid_flask", () -> new AlchemicalItem(AlchemicalItem.Kind.ACID));
    public static final RegistryObject<Item> THUNDERSTONE =
            ITEMS.register("thunderstone", () -> new AlchemicalItem(AlchemicalItem.Kind.THUNDER));
    public static final RegistryObject<Item> SMOKESTICK =
            ITEMS.register("smokestick", () -> new AlchemicalItem(AlchemicalItem.Kind.SMOKE));
    public static final RegistryObject<Item> TANGLEFOOT_BAG =
            ITEMS.register("tanglefoot_bag", () -> new AlchemicalItem(AlchemicalItem.Kind.TANGLE));
    public static final RegistryObject<Item> HOLY_WATER =
            ITEMS.register("holy_water", () -> new AlchemicalItem(AlchemicalItem.Kind.HOLY));
    public static final RegistryObject<Item> UNHOLY_WATER =
            ITEMS.register("unholy_water", () -> new AlchemicalItem(AlchemicalItem.Kind.UNHOLY));
    public static final RegistryObject<Item> ANTITOXIN =
            ITEMS.register("antitoxin", () -> new AlchemicalItem(AlchemicalItem.Kind.ANTITOXIN));
    public static final RegistryObject<Item> SUNROD =
            ITEMS.register("sunrod", () -> new AlchemicalItem(AlchemicalItem.Kind.SUNROD));
    /**
     * The healer's kit has its own item class instead of an AlchemicalItem kind.
     */
    public static final RegistryObject<Item> HEALERS_KIT =
            ITEMS.register("healers_kit", HealersKitItem::new);
    public static final RegistryObject<Item> TINDERTWIG =
            ITEMS.register("tindertwig", () -> new AlchemicalItem(AlchemicalItem.Kind.TINDERTWIG));

    /** Musical instruments, one per stack. */
    public static final RegistryObject<Item> LUTE = ITEMS.register("lute",
            () -> new Item(
                    new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> FLUTE = ITEMS.register("flute",
            () -> new Item(
                    new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DRUM = ITEMS.register("drum",
            () -> new Item(
                    new Item.Properties().m_41487_(1)));
    /** Goodberry: a small, quickly eaten food that can always be eaten and grants a short effect. */
    public static final RegistryObject<Item> GOODBERRY =
            ITEMS.register("goodberry", () -> new Item(
                    new Item.Properties()
                            .m_41489_(new FoodProperties.Builder()
                                    .m_38760_(2).m_38758_(0.3f).m_38765_().m_38766_()
                                    .effect(() -> new MobEffectInstance(
                                            MobEffects.f_19605_, 50, 1), 1.0f)
                                    .m_38767_())));

    /** Hide armor: one piece per material and armor type. */
    public static final Map<String, RegistryObject<Item>> HIDE_ARMOR = new LinkedHashMap<>();
    static {
        // Builds one item per material and armor type, so the count is materials times armor
        // types.
        for (var m : HideMaterial.values()) {
            // Locale.ROOT keeps the lowercase id independent of the server's default locale, which
            // matters for characters like I.
            String mid = m.name().toLowerCase(Locale.ROOT);
            for (var slot : ArmorItem.Type.values()) {
                // The id joins the lowercased material name and the armor type's name with an
                // underscore; that same string is both the map key and the registry id.
                String id = mid + "_" + slot.m_266355_();
                // m and slot are per-iteration variables, so each supplier keeps its own pair for
                // later construction.
                HIDE_ARMOR.put(id, ITEMS.register(id, () -> new HideArmorItem(m, slot)));
            }
        }
    }

    /**
     * Holds only static registrations and is never instantiated.
     */
    private PathCraftItems() {}

    public static void register(IEventBus modBus) {
        // Attaches the deferred register to the mod bus so the queued suppliers run during
        // registry events.
        ITEMS.register(modBus);
        // The listener's event type is taken from onCreativeTab's parameter, so it receives only
        // creative tab content events.
        modBus.addListener(PathCraftItems::onCreativeTab);
    }

    /**
     * Called once per creative tab being built; each block adds its items only when the tab key
     * matches, so an item appears only in the tabs whose key lists it.
     */
    private static void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            // Map values come out in enum order, which sets their order in the tab.
            WONDROUS.values().forEach(event::accept);
            WONDROUS_TOOLS.values().forEach(event::accept);
            event.accept(NECKLACE_OF_FIREBALLS);
            event.accept(LUTE);
            event.accept(FLUTE);
            event.accept(DRUM);
        }
        // Compares against the same tab key as the block above, so the healer's kit joins that tab
        // after the drum.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(HEALERS_KIT);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            // Adds every hide armor piece in material-then-type order.
            HIDE_ARMOR.values().forEach(event::accept);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            event.accept(HIDEWORK_TEMPLATE);
            event.accept(DRAGON_SCALE);
            event.accept(GOODBERRY);
        }
    }
}
