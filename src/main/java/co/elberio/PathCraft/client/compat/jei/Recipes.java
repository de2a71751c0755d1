package co.elberio.PathCraft.client.compat.jei;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.SpellPotionItem;
import co.elberio.PathCraft.model.AlchemyRecipeDef;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.spell.ItemCasting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds the PathCraft recipes JEI shows: the alchemy lab recipes
 * ({@link #lab()}) and the spell potions ({@link #brew()}).
 */
final class Recipes {

    /** The highest level a potion is checked against. */
    static final int MOST_LEVEL = 6;

    /**
     * One library recipe: its full definition already resolved to JEI slots
     * (alternatives lists) and the result stack.
     */
    record Lab(AlchemyRecipeDef def, List<List<ItemStack>> inputs, ItemStack output) {}

    /**
     * Yields one Lab per alchemy recipe whose result id names a registered item. Ingredients that
     * resolve to nothing are dropped rather than rejecting the whole recipe.
     */
    static List<Lab> lab() {
        List<Lab> out = new ArrayList<>();
        for (AlchemyRecipeDef def : PathCraftData.alchemyRecipes()) {
            ResourceLocation result = ResourceLocation.m_135820_(def.result());
            Item item = result == null ? null : ForgeRegistries.ITEMS.getValue(result);
            if (item == null || item == Items.f_41852_) continue; // unknown result: skip, never a phantom row
            List<List<ItemStack>> inputs = new ArrayList<>();
            for (AlchemyRecipeDef.Ingredient ingredient : def.ingredients()) {
                List<ItemStack> stacks = stacks(ingredient.item(), ingredient.count());
                // An ingredient that expands to no stacks is left out, so inputs can hold fewer
                // slots than def.ingredients().
                if (!stacks.isEmpty()) inputs.add(stacks);
            }
            // The result stack carries the recipe's own count.
            out.add(new Lab(def, inputs, new ItemStack(item, def.count())));
        }
        return out;
    }

    /** A single id expands to one stack, a {@code #tag} to every item in it. */
    static List<ItemStack> stacks(String ingredient, int count) {
        List<ItemStack> stacks = new ArrayList<>();
        // A leading "#" marks a tag; the rest of the string is parsed as the tag id.
        if (ingredient.startsWith("#")) {
            ResourceLocation tag = ResourceLocation.m_135820_(ingredient.substring(1));
            // A tag id that does not parse contributes an empty list.
            if (tag == null) return stacks;
            var tags = ForgeRegistries.ITEMS.tags();
            if (tags == null) return stacks; // no tag manager: contribute nothing
            tags.getTag(TagKey.m_203882_(Registries.f_256913_, tag))
                    .forEach(tagged -> stacks.add(new ItemStack(tagged, count)));
            return stacks;
        }
        ResourceLocation id = ResourceLocation.m_135820_(ingredient);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        // An unknown id also yields an empty list, which lab() then drops.
        if (item != null && item != Items.f_41852_) stacks.add(new ItemStack(item, count));
        return stacks;
    }

    /**
     * One potion per spell that can be put on a potion, at its lowest spell
     * level; the level-L spell is brewed at caster level {@code 2L-1}.
     */
    record Brew(SpellDef spell, int level, int casterLevel, ItemStack potion) {}

    static List<Brew> brew() {
        // Copied so that sorting leaves the synced spell list untouched.
        List<SpellDef> spells = new ArrayList<>(PathCraftData.characters().spells());
        spells.sort(Comparator.comparing(SpellDef::id)); // deterministic page
        List<Brew> out = new ArrayList<>();
        for (SpellDef spell : spells) {
            // Takes the lowest level in the spell's level map. An empty map gives 0, which the
            // next check skips.
            int level = spell.levels().values().stream().mapToInt(Integer::intValue).min().orElse(0);
            if (level < 1 || !ItemCasting.potionable(spell, level, MOST_LEVEL)) continue;
            // level L is held to caster level 2L-1, never below 1
            int cl = Math.max(1, 2 * level - 1);
            out.add(new Brew(spell, level, cl, SpellPotionItem.of(spell.id(), cl)));
        }
        return out;
    }

    /** An awkward potion, as JEI should show it. */
    static ItemStack awkward() {
        return PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43602_);
    }

    private Recipes() {}
}
