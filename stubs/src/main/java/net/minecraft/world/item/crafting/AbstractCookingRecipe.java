// Stand-in for Minecraft 1.20.1: AbstractCookingRecipe, one ingredient cooked into a result (furnace, campfire).
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<Container> {
    private final RecipeType<?> type;
    private final Ingredient ingredient;
    private final ItemStack result;

    /**
     * Has no id, group, experience or cooking time, all of which Minecraft's cooking recipes
     * carry.
     */
    protected AbstractCookingRecipe(RecipeType<?> type, Ingredient ingredient, ItemStack result) {
        this.type = type;
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return ingredient.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return type;
    }
}
