// Stand-in for Minecraft 1.20.1: ArmorMaterials, the vanilla armour materials.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.ForgeRegistries;

public enum ArmorMaterials implements ArmorMaterial {
    // protection: boots, leggings, chestplate, helmet
    LEATHER("leather", 5, new int[]{1, 2, 3, 1}, 15, "leather", 0.0F, 0.0F, () -> byId("leather")),
    CHAIN("chainmail", 15, new int[]{1, 4, 5, 2}, 12, "chain", 0.0F, 0.0F, () -> Items.f_42416_),
    IRON("iron", 15, new int[]{2, 5, 6, 2}, 9, "iron", 0.0F, 0.0F, () -> Items.f_42416_),
    GOLD("gold", 7, new int[]{1, 3, 5, 2}, 25, "gold", 0.0F, 0.0F, () -> Items.f_42417_),
    DIAMOND("diamond", 33, new int[]{3, 6, 8, 3}, 10, "diamond", 2.0F, 0.0F, () -> Items.f_42415_),
    TURTLE("turtle", 25, new int[]{2, 5, 6, 2}, 9, "turtle", 0.0F, 0.0F, () -> byId("scute")),
    NETHERITE("netherite", 37, new int[]{3, 6, 8, 3}, 15, "netherite", 3.0F, 0.1F, () -> Items.f_42418_);

    private static final int[] HEALTH = {13, 15, 16, 11};

    private final String name;
    private final int durability;
    private final int[] protection;
    private final int enchantmentValue;
    private final String sound;
    private final float toughness;
    private final float knockbackResistance;
    private final Supplier<Item> repair;

    ArmorMaterials(String name, int durability, int[] protection, int enchantmentValue, String sound,
                   float toughness, float knockbackResistance, Supplier<Item> repair) {
        this.name = name;
        this.durability = durability;
        this.protection = protection;
        this.enchantmentValue = enchantmentValue;
        this.sound = sound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repair = repair;
    }

    private static Item byId(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
    }

    private static int index(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> 0;
            case LEGGINGS -> 1;
            case CHESTPLATE -> 2;
            case HELMET -> 3;
        };
    }

    @Override public int m_266425_(ArmorItem.Type type) { return HEALTH[index(type)] * durability; }
    @Override public int m_7366_(ArmorItem.Type type) { return protection[index(type)]; }
    @Override public int m_6646_() { return enchantmentValue; }
    /**
     * Builds a new Ingredient on each call, while vanilla builds the repair ingredient once,
     * lazily, and reuses it.
     */
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(repair.get()); }
    @Override public String m_6082_() { return name; }
    @Override public float m_6651_() { return toughness; }
    @Override public float m_6649_() { return knockbackResistance; }

    /**
     * Looks the sound up in the Forge sound registry by id on each call, while vanilla holds its
     * SoundEvent constant for each material.
     */
    @Override
    public SoundEvent m_7344_() {
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", "item.armor.equip_" + sound));
    }
}
