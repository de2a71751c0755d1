// Stand-in for Minecraft 1.20.1: RecipeType, a kind of recipe.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");
    RecipeType<CampfireCookingRecipe> f_44111_ = m_44119_("campfire_cooking");
    RecipeType<SmithingTransformRecipe> f_44113_ = m_44119_("smithing");

    /**
     * Unlike in Minecraft, the type is not registered.
     */
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
