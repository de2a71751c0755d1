// Stand-in for Minecraft 1.20.1: CampfireCookingRecipe, a campfire recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class CampfireCookingRecipe extends AbstractCookingRecipe {
    public CampfireCookingRecipe(Ingredient ingredient, ItemStack result) {
        super(RecipeType.f_44111_, ingredient, result);
    }
}
