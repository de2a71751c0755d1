// Stand-in for the JEI mod API: RecipeType, declared as the mod calls it.
package mezz.jei.api.recipe;

public final class RecipeType<T> {
}
