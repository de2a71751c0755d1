/*
 * A JEI category that shows each Recipes.Lab as a grid of input slots and one output on a blank
 * 170 by 62 panel. The panel also shows the recipe's skill DC, its time, and any required feature.
 * The plugin registers it and refers to it through TYPE.
 */
package co.elberio.PathCraft.client.compat.jei;

import co.elberio.PathCraft.alchemy.PathCraftAlchemy;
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

/** alchemists_lab recipes — inputs → output, with the skill DC and duration. */
final class LabCategory implements IRecipeCategory<Recipes.Lab> {
    /**
     * The plugin uses this type for addRecipes, for the alchemists_lab catalyst and as the default
     * view in show.
     */
    static final RecipeType<Recipes.Lab> TYPE =
            RecipeType.create("pathcraft", "alchemists_lab", Recipes.Lab.class);

    private static final int WIDTH = 170;
    private static final int HEIGHT = 62;

    private final IDrawable background;
    private final IDrawable icon;

    /**
     * LAB_ITEM.get() is called when the category is built, so the lab item must already be
     * registered.
     */
    LabCategory(IGuiHelper gui) {
        this.background = gui.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(PathCraftAlchemy.LAB_ITEM.get()));
    }

    @Override
    public RecipeType<Recipes.Lab> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("block.pathcraft.alchemists_lab");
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
    public void setRecipe(IRecipeLayoutBuilder builder, Recipes.Lab recipe, IFocusGroup focuses) {
        // Inputs laid out in rows of three.
        for (int i = 0; i < recipe.inputs().size(); i++) {
            // Column is i mod 3 and row is i divided by 3, 20 pixels apart. Input 4 gives column
            // 1, row 1, at (24, 24). Each input is a list of alternative stacks that JEI cycles
            // through.
            builder.addSlot(RecipeIngredientRole.INPUT, 4 + 20 * (i % 3), 4 + 20 * (i / 3))
                    .addItemStacks(recipe.inputs().get(i));
        }
        // The output sits at x 136, to the right of the arrow, level with the first grid row's
        // centre.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 136, 14).addItemStack(recipe.output());
    }

    @Override
    public void draw(Recipes.Lab recipe, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280056_(font, "→", 100, 18, 0xFF606060, false);
        // The skill line passes the DC first and then the seconds.
        g.m_280614_(font, Component.m_237110_(
                        "pathcraft.jei.lab.skill", recipe.def().dc(), recipe.def().seconds()),
                4, 46, 0xFF404040, false);
        // The requirement line is drawn only when requires() is non-empty. The feature's name
        // comes from Names.of under "feature".
        if (!recipe.def().requires().isEmpty()) {
            g.m_280614_(font, Component.m_237110_(
                            "pathcraft.jei.lab.requires", Names.of("feature", recipe.def().requires())),
                    4, 54, 0xFF804040, false);
        }
    }
}
