// Stand-in for JEI 15 (Just Enough Items) API: IRecipesGui, JEI's recipe window.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipesGui {
    void showTypes(List<RecipeType<?>> types);
}
