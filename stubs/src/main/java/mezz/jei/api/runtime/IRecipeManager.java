// Stand-in for JEI 15 (Just Enough Items) API: IRecipeManager, the recipes JEI shows, changeable while it runs.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeManager {
    <T> void addRecipes(RecipeType<T> type, List<T> recipes);
}
