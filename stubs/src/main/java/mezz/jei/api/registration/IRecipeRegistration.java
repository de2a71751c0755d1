// Stand-in for JEI 15 (Just Enough Items) API: IRecipeRegistration, where plugins add recipes to categories.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> type, List<T> recipes);
}
