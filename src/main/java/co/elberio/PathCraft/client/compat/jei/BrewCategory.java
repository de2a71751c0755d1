/*
 * A JEI category that lays out each Recipes.Brew on a blank 170 by 62 panel. The panel has a fixed
 * input from Recipes.awkward(), a fixed catalyst item and the recipe's potion as output. draw then
 * adds an arrow, the spell's name and level, and a line chosen by that level. The plugin registers
 * the category and refers to it through TYPE.
 */
package co.elberio.PathCraft.client.compat.jei;

import co.elberio.PathCraft.client.Names;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Potion brews: an awkward potion brewed into a spell potion. */
final class BrewCategory implements IRecipeCategory<Recipes.Brew> {
    /**
     * The plugin uses this same type to add recipes, register the catalyst and open the category
     * from show.
     */
    static final RecipeType<Recipes.Brew> TYPE =
            RecipeType.create("pathcraft", "brew_potion", Recipes.Brew.class);

    private static final int WIDTH = 170;
    private static final int HEIGHT = 62;

    private final IDrawable background;
    private final IDrawable icon;

    /**
     * The icon uses the same item as the catalyst slot in setRecipe and the catalyst the plugin
     * registers.
     */
    BrewCategory(IGuiHelper gui) {
        this.background = gui.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = gui.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(Items.f_42543_));
    }

    @Override
    public RecipeType<Recipes.Brew> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("pathcraft.jei.brew");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipes.Brew recipe, IFocusGroup focuses) {
        // Slot positions are relative to the panel. Input and catalyst sit side by side at y 14,
        // and the output is far right at x 136.
        builder.addSlot(RecipeIngredientRole.INPUT, 24, 14).addItemStack(Recipes.awkward());
        builder.addSlot(RecipeIngredientRole.CATALYST, 52, 14).addItemStack(new ItemStack(Items.f_42543_));
        builder.addSlot(RecipeIngredientRole.OUTPUT, 136, 14).addItemStack(recipe.potion());
    }

    @Override
    public void draw(Recipes.Brew recipe, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The arrow at x 100 falls between the catalyst slot at 52 and the output slot at 136.
        g.m_280056_(font, "→", 100, 18, 0xFF606060, false);
        // The spell name comes from Names.spell on the spell's id, and the recipe's level is
        // passed as the second argument.
        g.m_280614_(font, Component.m_237110_(
                        "pathcraft.jei.brew.spell", Component.m_237113_(Names.spell(recipe.spell().id())), recipe.level()),
                4, 40, 0xFF404040, false);
        // Levels up to 3 pick the feat key and higher levels pick the alchemist key. For example,
        // level 3 shows the feat line and level 4 the alchemist line.
        g.m_280614_(font, Component.m_237115_(recipe.level() <= 3
                        ? "pathcraft.jei.brew.feat"
                        : "pathcraft.jei.brew.alchemist"),
                4, 50, 0xFF804040, false);
    }
}
