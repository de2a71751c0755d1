// Stand-in for JEI 15 (Just Enough Items) API: IRecipeSlotsView, the slots of a laid-out recipe.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeSlotBuilder;

public interface IRecipeSlotsView {
    /**
     * Returns slot builders here; JEI returns IRecipeSlotView objects.
     */
    List<IRecipeSlotBuilder> getSlotViews();
}
