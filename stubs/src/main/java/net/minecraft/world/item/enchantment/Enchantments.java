// Stand-in for Minecraft 1.20.1: Enchantments, the vanilla enchantments registered by id.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    static {
        // id rarity category maxLevel minCost(base, per level) maxCost flags(T treasure, C curse, N undiscoverable) excluded
        String table = """
                protection COMMON ARMOR 4 1 11 m11 - fire_protection,blast_protection,projectile_protection
                fire_protection UNCOMMON ARMOR 4 10 8 m8 - blast_protection,projectile_protection
                feather_falling UNCOMMON ARMOR_FEET 4 5 6 m6 - -
                blast_protection RARE ARMOR 4 5 8 m8 - projectile_protection
                projectile_protection UNCOMMON ARMOR 4 3 6 m6 - -
                respiration RARE ARMOR_HEAD 3 10 10 m30 - -
                aqua_affinity RARE ARMOR_HEAD 1 1 0 m40 - -
                thorns VERY_RARE ARMOR_CHEST 3 10 20 s50 - -
                depth_strider RARE ARMOR_FEET 3 10 10 m15 - frost_walker
                frost_walker RARE ARMOR_FEET 2 10 10 m15 T -
                binding_curse VERY_RARE WEARABLE 1 25 0 c50 TC -
                soul_speed VERY_RARE ARMOR_FEET 3 10 10 m15 TN -
                swift_sneak VERY_RARE ARMOR_LEGS 3 25 25 m50 TN -
                sharpness COMMON WEAPON 5 1 11 m20 - smite,bane_of_arthropods
                smite UNCOMMON WEAPON 5 5 8 m20 - bane_of_arthropods
                bane_of_arthropods UNCOMMON WEAPON 5 5 8 m20 - -
                knockback UNCOMMON WEAPON 2 5 20 s50 - -
                fire_aspect RARE WEAPON 2 10 20 s50 - -
                looting RARE WEAPON 3 15 9 s50 - -
                sweeping RARE WEAPON 3 5 9 m15 - -
                efficiency COMMON DIGGER 5 1 10 s50 - -
                silk_touch VERY_RARE DIGGER 1 15 0 s50 - fortune,looting,luck_of_the_sea
                unbreaking UNCOMMON BREAKABLE 3 5 8 s50 - -
                fortune RARE DIGGER 3 15 9 s50 - -
                power COMMON BOW 5 1 10 m15 - -
                punch RARE BOW 2 12 20 m25 - -
                flame RARE BOW 1 20 0 c50 - -
                infinity VERY_RARE BOW 1 20 0 c50 - mending
                luck_of_the_sea RARE FISHING_ROD 3 15 9 s50 - -
                lure RARE FISHING_ROD 3 15 9 s50 - -
                loyalty UNCOMMON TRIDENT 3 12 7 c50 - -
                impaling RARE TRIDENT 5 1 8 m20 - -
                riptide RARE TRIDENT 3 17 7 c50 - loyalty,channeling
                channeling VERY_RARE TRIDENT 1 25 0 c50 - -
                multishot RARE CROSSBOW 1 20 0 c50 - piercing
                quick_charge UNCOMMON CROSSBOW 3 12 20 c50 - -
                piercing COMMON CROSSBOW 4 1 10 c50 - -
                mending RARE BREAKABLE 1 25 25 m50 T -
                vanishing_curse VERY_RARE VANISHABLE 1 25 0 c50 TC -
                """;
        Map<Enchantment, String> exclusions = new HashMap<>();
        for (String line : table.strip().split("\n")) {
            String[] f = line.strip().split(" ");
            Enchantment e = new Enchantment(Enchantment.Rarity.valueOf(f[1]), EnchantmentCategory.valueOf(f[2]));
            e.maxLevel = Integer.parseInt(f[3]);
            e.minBase = Integer.parseInt(f[4]);
            e.minPerLevel = Integer.parseInt(f[5]);
            e.maxKind = f[6].charAt(0);
            e.maxValue = Integer.parseInt(f[6].substring(1));
            e.treasure = f[7].contains("T");
            e.curse = f[7].contains("C");
            e.discoverable = !f[7].contains("N");
            exclusions.put(e, f[8]);
            BY_NAME.put(f[0], e);
            ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", f[0]), e);
        }
        exclusions.forEach((e, list) -> {
            if (!list.equals("-")) for (String other : list.split(",")) e.excluded.add(BY_NAME.get(other));
        });
    }

    public static final Enchantment f_44963_ = BY_NAME.get("vanishing_curse");
    public static final Enchantment f_44975_ = BY_NAME.get("binding_curse");
    public static final Enchantment f_44985_ = BY_NAME.get("silk_touch");
    public static final Enchantment f_44986_ = BY_NAME.get("unbreaking");
    /**
     * These few fields are all there are, and the last six are package-private; vanilla has a
     * public field for every enchantment.
     */
    static final Enchantment SWIFT_SNEAK = BY_NAME.get("swift_sneak");
    static final Enchantment LUCK_OF_THE_SEA = BY_NAME.get("luck_of_the_sea");
    static final Enchantment LURE = BY_NAME.get("lure");
    static final Enchantment SHARPNESS = BY_NAME.get("sharpness");
    static final Enchantment SMITE = BY_NAME.get("smite");
    static final Enchantment BANE_OF_ARTHROPODS = BY_NAME.get("bane_of_arthropods");
}
