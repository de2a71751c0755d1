// Stand-in for Minecraft 1.20.1 (with Forge): Tiers, the vanilla tool materials.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum Tiers implements Tier {
    WOOD(0, 59, 2.0F, 0.0F, 15, "forge:needs_wood_tool", () -> Ingredient.m_204132_(itemTag("minecraft:planks"))),
    STONE(1, 131, 4.0F, 1.0F, 5, "minecraft:needs_stone_tool", () -> Ingredient.m_204132_(itemTag("minecraft:stone_tool_materials"))),
    IRON(2, 250, 6.0F, 2.0F, 14, "minecraft:needs_iron_tool", () -> Ingredient.m_43929_(Items.f_42416_)),
    DIAMOND(3, 1561, 8.0F, 3.0F, 10, "minecraft:needs_diamond_tool", () -> Ingredient.m_43929_(Items.f_42415_)),
    GOLD(0, 32, 12.0F, 0.0F, 22, "forge:needs_gold_tool", () -> Ingredient.m_43929_(Items.f_42417_)),
    NETHERITE(4, 2031, 9.0F, 4.0F, 15, "forge:needs_netherite_tool", () -> Ingredient.m_43929_(Items.f_42418_));

    private final int level;
    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;
    private final TagKey<Block> tag;
    private final Supplier<Ingredient> repair;
    private Ingredient repairIngredient;

    Tiers(int level, int uses, float speed, float damage, int enchantmentValue, String tag, Supplier<Ingredient> repair) {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
        this.tag = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(tag));
        this.repair = repair;
    }

    private static TagKey<Item> itemTag(String id) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id));
    }

    @Override public int m_6609_() { return uses; }
    @Override public float m_6624_() { return speed; }
    @Override public float m_6631_() { return damage; }
    @Override public int m_6604_() { return level; }
    @Override public int m_6601_() { return enchantmentValue; }
    @Override public TagKey<Block> getTag() { return tag; }

    @Override
    public Ingredient m_6282_() {
        if (repairIngredient == null) repairIngredient = repair.get();
        return repairIngredient;
    }
}
