// Stand-in for the JEI mod API: IRecipeCategory, declared as the mod calls it.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
