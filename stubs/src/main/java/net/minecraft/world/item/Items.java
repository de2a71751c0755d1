// Stand-in for Minecraft 1.20.1: Items, the vanilla items (those the mod and its data name), registered by id.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    static {
        // Blocks come first, so the block items below find their blocks.
        Block air = net.minecraft.world.level.block.Blocks.f_50016_;
    }

    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_42383_ = tool("iron", "sword", Tiers.IRON);
    public static final Item f_42385_ = tool("iron", "pickaxe", Tiers.IRON);
    public static final Item f_42386_ = tool("iron", "axe", Tiers.IRON);
    public static final Item f_42388_ = tool("diamond", "sword", Tiers.DIAMOND);
    public static final Item f_42391_ = tool("diamond", "axe", Tiers.DIAMOND);
    public static final Item f_42398_ = item("stick");
    public static final Item f_42401_ = item("string");
    public static final Item f_42404_ = block("wheat_seeds", "wheat");
    public static final Item f_42410_ = food("apple", 4, 0.3F, false);
    public static final Item f_42411_ = reg("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42415_ = item("diamond");
    public static final Item f_42416_ = item("iron_ingot");
    public static final Item f_42417_ = item("gold_ingot");
    public static final Item f_42418_ = item("netherite_ingot");
    /**
     * Unlike vanilla, this golden apple gives no status effects.
     */
    public static final Item f_42436_ = food("golden_apple", 4, 1.2F, true);
    public static final Item f_42452_ = reg("snowball", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42465_ = armor("chainmail", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42468_ = armor("iron", ArmorMaterials.IRON, ArmorItem.Type.HELMET);
    public static final Item f_42469_ = armor("iron", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42470_ = armor("iron", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS);
    public static final Item f_42471_ = armor("iron", ArmorMaterials.IRON, ArmorItem.Type.BOOTS);
    public static final Item f_42473_ = armor("diamond", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42499_ = reg("bone_meal", new BoneMealItem(new Item.Properties()));
    public static final Item f_42500_ = item("bone");
    public static final Item f_42516_ = item("paper");
    public static final Item f_42517_ = reg("book", new BookItem(new Item.Properties()));
    public static final Item f_42526_ = food("cod", 2, 0.1F, false);
    public static final Item f_42527_ = food("salmon", 2, 0.1F, false);
    public static final Item f_42534_ = item("lapis_lazuli");
    public static final Item f_42543_ = block("brewing_stand", "brewing_stand");
    public static final Item f_42546_ = item("glistering_melon_slice");
    public static final Item f_42573_ = reg("filled_map", new MapItem(new Item.Properties()));
    /**
     * Shears are a plain Item here, so unlike vanilla's ShearsItem they neither shear nor mine
     * faster.
     */
    public static final Item f_42574_ = reg("shears", new Item(new Item.Properties().m_41503_(238)));
    public static final Item f_42577_ = block("pumpkin_seeds", "pumpkin_stem");
    public static final Item f_42578_ = block("melon_seeds", "melon_stem");
    public static final Item f_42585_ = item("blaze_rod");
    public static final Item f_42589_ = reg("potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42590_ = item("glass_bottle");
    public static final Item f_42593_ = item("blaze_powder");
    public static final Item f_42613_ = item("fire_charge");
    public static final Item f_42655_ = item("lead");
    public static final Item f_42656_ = item("name_tag");
    public static final Item f_42677_ = food("golden_carrot", 6, 1.2F, false);
    public static final Item f_42678_ = block("skeleton_skull", "skeleton_skull");
    public static final Item f_42679_ = block("wither_skeleton_skull", "wither_skeleton_skull");
    public static final Item f_42681_ = block("zombie_head", "zombie_head");
    public static final Item f_42682_ = block("creeper_head", "creeper_head");
    public static final Item f_42690_ = reg("enchanted_book", new EnchantedBookItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42714_ = item("phantom_membrane");
    public static final Item f_42733_ = block("beetroot_seeds", "beetroots");
    /**
     * Splash potions, the goat horn and the snowball are plain Items here, so using them passes
     * instead of throwing or playing as vanilla does.
     */
    public static final Item f_42736_ = reg("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42775_ = block("smithing_table", "smithing_table");
    public static final Item f_220219_ = reg("goat_horn", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_260451_ = block("piglin_head", "piglin_head");

    static {
        // Vanilla items the mod's data and code name only by id.
        for (String id : ("amethyst_shard copper_ingot emerald leather nautilus_shell rabbit_hide scute magma_cream"
                + " gold_nugget quartz netherite_scrap echo_shard experience_bottle glowstone_dust nether_star wheat bowl feather sugar"
                + " gunpowder slime_ball flint redstone ink_sac").split(" ")) {
            item(id);
        }
        for (String id : ("barrel bell black_wool coal_block cobweb deepslate_iron_ore ender_chest gold_block iron_bars"
                + " iron_block lightning_rod mud obsidian soul_lantern soul_sand stone basalt ancient_debris cauldron glass lapis_block bamboo"
                + " lily_pad tripwire_hook").split(" ")) {
            block(id, id);
        }
        reg("cake", blockItem("cake", new Item.Properties().m_41487_(1)));
        // These are plain unbreakable Items here, whereas vanilla's trident has durability and all
        // four have their own use behaviour.
        for (String id : "saddle trident water_bucket lingering_potion".split(" ")) {
            reg(id, new Item(new Item.Properties().m_41487_(1)));
        }
        for (String id : "egg ender_pearl".split(" ")) {
            reg(id, new Item(new Item.Properties().m_41487_(16)));
        }
        // Unlike vanilla, pufferfish, spider eye and rotten flesh give no status effects here.
        food("pufferfish", 1, 0.1F, false);
        food("tropical_fish", 1, 0.1F, false);
        food("sweet_berries", 2, 0.1F, false);
        food("bread", 5, 0.6F, false);
        food("cookie", 2, 0.1F, false);
        food("pumpkin_pie", 8, 0.3F, false);
        food("baked_potato", 5, 0.6F, false);
        food("cooked_beef", 8, 0.8F, false);
        food("spider_eye", 2, 0.8F, false);
        food("rotten_flesh", 4, 0.1F, false);
        reg("honey_bottle", new Item(new Item.Properties().m_41487_(16).m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.1F).m_38767_())));
        // These stews are plain Items here, so eating one leaves no bowl as vanilla's stews do,
        // and suspicious stew is not always edible as it is in vanilla.
        for (String id : "beetroot_soup mushroom_stew suspicious_stew rabbit_stew".split(" ")) {
            FoodProperties stew = new FoodProperties.Builder().m_38760_(id.equals("rabbit_stew") ? 10 : 6).m_38758_(0.6F).m_38767_();
            reg(id, new Item(new Item.Properties().m_41487_(1).m_41489_(stew)));
        }
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            reg("leather_" + type.m_266355_(), new DyeableArmorItem(ArmorMaterials.LEATHER, type, new Item.Properties()));
            for (String[] set : new String[][]{{"chainmail", "CHAIN"}, {"iron", "IRON"}, {"golden", "GOLD"}, {"diamond", "DIAMOND"}, {"netherite", "NETHERITE"}}) {
                String id = set[0] + "_" + type.m_266355_();
                if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))) armor(set[0], ArmorMaterials.valueOf(set[1]), type);
            }
        }
        // Unlike vanilla, netherite tools and armour here are not fire resistant.
        for (Tiers tier : Tiers.values()) {
            String material = tier == Tiers.WOOD ? "wooden" : tier == Tiers.GOLD ? "golden" : tier.name().toLowerCase(java.util.Locale.ROOT);
            for (String kind : "sword shovel pickaxe axe hoe".split(" ")) {
                if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation(material + "_" + kind))) tool(material, kind, tier);
            }
        }
        reg("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
        reg("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
        reg("elytra", new ElytraItem(new Item.Properties().m_41503_(432)));
        reg("fishing_rod", new FishingRodItem(new Item.Properties().m_41503_(64)));
        // With the items, the other item registries are filled too (as vanilla's bootstrap does).
        java.util.Objects.hashCode(net.minecraft.world.item.enchantment.Enchantments.f_44985_);
        java.util.Objects.hashCode(net.minecraft.world.item.alchemy.Potions.f_43598_);
    }

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }

    private static Item item(String id) {
        return reg(id, new Item(new Item.Properties()));
    }

    private static Item food(String id, int nutrition, float saturation, boolean alwaysEat) {
        FoodProperties.Builder food = new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation);
        if (alwaysEat) food.m_38765_();
        return reg(id, new Item(new Item.Properties().m_41489_(food.m_38767_())));
    }

    /** The item of a vanilla block: a BlockItem when the block is known, else a plain item. */
    private static Item block(String id, String blockId) {
        return reg(id, blockItem(blockId, new Item.Properties()));
    }

    private static Item blockItem(String blockId, Item.Properties properties) {
        ResourceLocation key = new ResourceLocation("minecraft", blockId);
        return ForgeRegistries.BLOCKS.containsKey(key) ? new BlockItem(ForgeRegistries.BLOCKS.getValue(key), properties) : new Item(properties);
    }

    private static Item armor(String material, ArmorMaterial armorMaterial, ArmorItem.Type type) {
        Item.Properties properties = new Item.Properties();
        return reg(material + "_" + type.m_266355_(), new ArmorItem(armorMaterial, type, properties));
    }

    /** A tool of the tier, with the attack damage and speed vanilla gives its kind. */
    private static Item tool(String material, String kind, Tiers tier) {
        Item.Properties properties = new Item.Properties();
        Item item = switch (kind) {
            case "sword" -> new SwordItem(tier, 3, -2.4F, properties);
            // Shovels and axes are plain DiggerItems here, so they cannot flatten paths or strip
            // logs as vanilla's ShovelItem and AxeItem do.
            case "shovel" -> new DiggerItem(1.5F, -3.0F, tier, mineable("shovel"), properties);
            case "pickaxe" -> new DiggerItem(1.0F, -2.8F, tier, mineable("pickaxe"), properties);
            case "axe" -> new DiggerItem(switch (tier) { case STONE -> 7.0F; case DIAMOND, NETHERITE -> 5.0F; default -> 6.0F; },
                    switch (tier) { case WOOD, STONE -> -3.2F; case IRON -> -3.1F; default -> -3.0F; }, tier, mineable("axe"), properties);
            default -> new HoeItem(tier, (int) -tier.m_6631_(), tier.m_6604_() >= 3 ? 0.0F : -3.0F + tier.m_6604_(), properties);
        };
        return reg(material + "_" + kind, item);
    }

    private static TagKey<Block> mineable(String kind) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "mineable/" + kind));
    }
}
