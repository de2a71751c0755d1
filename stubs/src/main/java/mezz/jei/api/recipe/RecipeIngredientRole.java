// Stand-in for JEI 15 (Just Enough Items) API: RecipeIngredientRole, what an ingredient slot is for.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
