package co.elberio.PathCraft.item;

import co.elberio.PathCraft.character.ArmorService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.ArcaneCapacityDef;
import co.elberio.PathCraft.rules.ArcaneCapacity;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Arcane capacity of forged items: how much enhancement, ability cost and over-cap enchantment
 * an item may carry, counted against {@link ArcaneCapacity}.
 */
public final class Forging {

    /** The material an item is made of: armor names its own, tools their tier. */
    public static Optional<String> material(ItemStack stack) {
        // Checked in order: armor first, then tiered items, then bows, crossbows and shields. An
        // item matching several takes the first branch.
        Item item = stack.m_41720_();
        if (item instanceof ArmorItem armor) {
            String id = armor.m_40401_().m_6082_();
            // Vanilla materials register without a namespace; everything else arrives
            // qualified. Normalise so only one spelling is ever read.
            return Optional.of(id.contains(":") ? id : "minecraft:" + id);
        }
        if (item instanceof TieredItem tiered) {
            return Optional.of(tierMaterial(tiered.m_43314_()));
        }
        if (item instanceof BowItem || item instanceof CrossbowItem || item instanceof ShieldItem) {
            return Optional.of("minecraft:wood");  // bows, crossbows and shields count as wood
        }
        return Optional.empty();
    }

    private static String tierMaterial(Tier tier) {
        // The vanilla tiers by identity; any other tier by its level.
        if (tier == Tiers.WOOD)      return "minecraft:wood";
        if (tier == Tiers.STONE)     return "minecraft:stone";
        if (tier == Tiers.IRON)      return "minecraft:iron";
        if (tier == Tiers.GOLD)      return "minecraft:gold";
        if (tier == Tiers.DIAMOND)   return "minecraft:diamond";
        if (tier == Tiers.NETHERITE) return "minecraft:netherite";
        // For any other tier, levels 0 to 3 map to wood, stone, iron and diamond. Everything else,
        // including negative levels and levels above 3, maps to netherite. Gold never comes from a
        // level.
        return switch (tier.m_6604_()) {
            case 0 -> "minecraft:wood";
            case 1 -> "minecraft:stone";
            case 2 -> "minecraft:iron";
            case 3 -> "minecraft:diamond";
            default -> "minecraft:netherite";
        };
    }

    /** The arcane capacity of the item — how much magic it may hold. */
    public static int capacity(ItemStack stack) {
        // No material, or not an item you forge, holds no magic at all.
        Optional<String> material = material(stack);
        if (material.isEmpty() || !Masterwork.fits(stack)) return 0;

        // A data entry wins whatever its value. An entry of 0 makes the item not forgeable.
        Optional<ArcaneCapacityDef> def = PathCraftData.arcaneCapacity(material.get());
        if (def.isPresent()) return def.get().capacity();

        // Armor without its own entry goes by its weight.
        if (stack.m_41720_() instanceof ArmorItem) {
            // Light armor, and any other weight, falls to the default of 4.
            return switch (ArmorService.weightOf(stack)) {
                case HEAVY -> 8;
                case MEDIUM -> 6;
                default -> 4;
            };
        }
        // Anything else without its own entry.
        return 3;
    }

    /** Whether this is a masterwork with some arcane capacity. */
    public static boolean forgeable(ItemStack stack) {
        // The masterwork check runs first, so capacity is computed only for masterworks.
        return Masterwork.is(stack) && capacity(stack) > 0;
    }

    /** The total cost of the item's abilities. */
    public static int abilityCost(ItemStack stack) {
        // 0 for an item with no abilities.
        return ItemAbilities.defs(stack).stream().mapToInt(d -> d.cost()).sum();
    }

    /** The enchantment levels past each enchantment's max level, summed. */
    public static int overcapLevels(ItemStack stack) {
        int debt = 0;
        for (Map.Entry<Enchantment, Integer> e
                : EnchantmentHelper.m_44831_(stack).entrySet()) {
            // Level 7 of an enchantment with maximum 5 adds 2. A level at or below its maximum
            // adds 0, never a negative amount.
            debt += Math.max(0, e.getValue() - e.getKey().m_6586_());
        }
        return debt;
    }

    /** The capacity the item already uses. */
    public static int used(ItemStack stack) {
        // The three columns are combined only by ArcaneCapacity.used.
        return ArcaneCapacity.used(Enhancement.of(stack), abilityCost(stack), overcapLevels(stack));
    }

    private Forging() {}
}
