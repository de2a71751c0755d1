// Stand-in for JEI 15 (Just Enough Items) API: IRecipeSlotBuilder, one ingredient slot of a recipe's layout.
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotBuilder {
    /**
     * These getters are not on JEI's slot builder, which only takes ingredients and display
     * settings.
     */
    RecipeIngredientRole getRole();

    int getX();

    int getY();

    /** The stacks the slot cycles through. */
    List<ItemStack> getItemStacks();

    IRecipeSlotBuilder addItemStack(ItemStack stack);

    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);
}
