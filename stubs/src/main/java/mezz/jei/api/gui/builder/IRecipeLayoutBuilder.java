// Stand-in for JEI 15 (Just Enough Items) API: IRecipeLayoutBuilder, where a category puts a recipe's slots.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

/**
 * JEI's layout builder also has setShapeless and addInvisibleIngredients, which are absent here.
 */
public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    /** Slots whose ingredients go together by index when one is focused. */
    void createFocusLink(IRecipeSlotBuilder... slots);
}
