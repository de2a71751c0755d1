// Stand-in for JEI 15 (Just Enough Items) API: VanillaTypes, the ingredient types of vanilla things.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public class VanillaTypes {
    /**
     * A plain ingredient type here; in JEI, ITEM_STACK is an IIngredientTypeWithSubtypes.
     */
    public static final IIngredientType<ItemStack> ITEM_STACK = () -> ItemStack.class;
}
