// Stand-in for JEI 15 (Just Enough Items) API: IIngredientType, a kind of ingredient (item stacks, fluids...).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
