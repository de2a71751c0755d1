// Stand-in for the JEI mod API: RecipeIngredientRole, declared as the mod calls it.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    ;
}
