/*
 * Armor materials for three hides that supply vanilla armor stats per piece. Per-piece values are
 * indexed through slot(), which maps boots to 0 and helmet to 3. Both the protection arrays and
 * BASE_DURABILITY follow that order. Durability is the slot's base times the material's
 * multiplier, and the repair ingredient is built lazily. Enchantability, sound, and knockback
 * resistance are the same for all three.
 */
package co.elberio.PathCraft.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.LazyLoadedValue;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** Studded leather, shadowhide and dragonhide — an existing kind of armor, but stronger. */
public enum HideMaterial implements ArmorMaterial {

    /**
     * Protection arrays are in slot() order, so studded leather gives boots 1, leggings 4,
     * chestplate 5 and helmet 2.
     */
    STUDDED_LEATHER("studded_leather", 15, new int[]{1, 4, 5, 2}, 0, () -> Ingredient.m_43929_(Items.f_42416_)),

    SHADOWHIDE("shadowhide", 15, new int[]{2, 5, 6, 2}, 0, () -> Ingredient.m_43929_(Items.f_42714_)),

    /**
     * The supplier runs inside LazyLoadedValue, so the registered scale item is read only when the
     * repair ingredient is first requested.
     */
    DRAGONHIDE("dragonhide", 33, new int[]{3, 6, 8, 3}, 1.0F,
            () -> Ingredient.m_43929_((ItemLike) PathCraftItems.DRAGON_SCALE.get()));

    private final String name;
    private final int durabilityMultiplier;
    private final int[] protection;
    private final float toughness;
    private final LazyLoadedValue<Ingredient> repair;

    /**
     * Base durability per slot in slot() order: boots 13, leggings 15, chestplate 16, helmet 11.
     */
    private static final int[] BASE_DURABILITY = {13, 15, 16, 11};

    HideMaterial(String name, int durabilityMultiplier, int[] protection, float toughness,
                 Supplier<Ingredient> repair) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.protection = protection;
        this.toughness = toughness;
        this.repair = new LazyLoadedValue<>(repair);
    }

    private static int slot(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> 0;
            case LEGGINGS -> 1;
            case CHESTPLATE -> 2;
            case HELMET -> 3;
        };
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // For example, a dragonhide chestplate gets 16 * 33 = 528 durability, and studded leather
        // boots get 13 * 15 = 195.
        return BASE_DURABILITY[slot(type)] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return protection[slot(type)];
    }

    @Override
    public int m_6646_() {
        return 15;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11678_;
    }

    @Override
    public Ingredient m_6230_() {
        return repair.m_13971_();
    }

    @Override
    public String m_6082_() {
        // The namespaced id already contains a colon, so Forging.material keeps it as it is.
        return "pathcraft:" + name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        // None of the hides gives knockback resistance.
        return 0F;
    }
}
