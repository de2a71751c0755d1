/*
 * A JEI category for ForgeCatalogue.Work entries on a blank 200 by 66 panel. setRecipe places the
 * inputs, an optional lapis slot, an optional reagent slot and the outputs. It links inputs to
 * outputs so that matching entries are shown together. draw writes the option's label, its cost,
 * an optional caster-level line and the feat line in fixed rows. The reagent list is read from
 * item tags each time a recipe is laid out.
 */
package co.elberio.PathCraft.client.compat.jei;

import co.elberio.PathCraft.client.Names;
import co.elberio.PathCraft.forge.ForgeCatalogue;
import co.elberio.PathCraft.forge.ForgeLogic;
import co.elberio.PathCraft.forge.PathCraftForge;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraftforge.registries.ForgeRegistries;

/** The Arcane Forge — inputs + optional lapis and reagents → outputs. */
final class ForgeCategory implements IRecipeCategory<ForgeCatalogue.Work> {
    /**
     * The plugin passes this type to addRecipes and to the catalyst for the forge block, and show
     * selects it for "forge".
     */
    static final RecipeType<ForgeCatalogue.Work> TYPE =
            RecipeType.create("pathcraft", "arcane_forge", ForgeCatalogue.Work.class);

    private static final int WIDTH = 200;
    private static final int HEIGHT = 66;

    private final IDrawable background;
    private final IDrawable icon;

    /**
     * FORGE_ITEM.get() is called when the category is built, so the forge item must already be
     * registered by then.
     */
    ForgeCategory(IGuiHelper gui) {
        this.background = gui.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(PathCraftForge.FORGE_ITEM.get()));
    }

    @Override
    public RecipeType<ForgeCatalogue.Work> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("block.pathcraft.arcane_forge");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    /** Every reagent item of this tier or higher, up to tier 3. */
    private static List<ItemStack> reagents(int tier) {
        // Collects stacks from tier up to 3 inclusive, lowest tier first. Tier 2 gathers the tier
        // 2 and tier 3 tags. A tier above 3 gives an empty list.
        List<ItemStack> stacks = new ArrayList<>();
        for (int t = tier; t <= 3; t++) {
            var tags = ForgeRegistries.ITEMS.tags();
            // With no tag manager, each tier is skipped and the result can be empty.
            if (tags == null) continue;
            var tag = tags.getTag(ForgeLogic.reagentTag(t));
            for (var item : tag) {
                stacks.add(new ItemStack(item));
            }
        }
        return stacks;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ForgeCatalogue.Work work, IFocusGroup focuses) {
        // All of the work's inputs go into one slot as alternatives.
        var input = builder.addSlot(RecipeIngredientRole.INPUT, 4, 4).addItemStacks(work.inputs());
        // A lapis slot appears only for a positive cost, and its count is capped at 64. A cost of
        // 80 shows a stack of 64.
        if (work.option().lapis() > 0) {
            builder.addSlot(RecipeIngredientRole.INPUT, 28, 4)
                    .addItemStack(new ItemStack(Items.f_42534_, Math.min(64, work.option().lapis())));
        }
        // A positive tier adds a slot that cycles through every reagent of that tier or above.
        if (work.option().tier() > 0) {
            builder.addSlot(RecipeIngredientRole.INPUT, 52, 4).addItemStacks(reagents(work.option().tier()));
        }
        // The focus link pairs the input slot's alternatives with the output slot's by position.
        // The i-th input is shown beside the i-th output, so inputs() and outputs() must list
        // matching entries in the same order.
        var output = builder.addSlot(RecipeIngredientRole.OUTPUT, 176, 4).addItemStacks(work.outputs());
        builder.createFocusLink(input, output);
    }

    @Override
    public void draw(ForgeCatalogue.Work work, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The arrow at x 130 sits between the reagent slot at 52 and the output at 176.
        g.m_280056_(font, "→", 130, 8, 0xFF606060, false);
        g.m_280614_(font, work.option().label(), 4, 26, 0xFF404040, false);
        // A caster level of zero or less skips the row at y 46. The feat line stays at y 56, so a
        // gap is left.
        int cl = work.option().requiredCl();
        // The cost line passes the option's levels and seconds, in that order.
        g.m_280614_(font, Component.m_237110_(
                        "pathcraft.jei.forge.cost", work.option().levels(), work.option().seconds()),
                4, 36, 0xFF404040, false);
        if (cl > 0) {
            g.m_280614_(font, Component.m_237110_(
                            "pathcraft.jei.forge.caster_level", cl),
                    4, 46, 0xFF804040, false);
        }
        // The feat line is always drawn. Its name comes from Names.of under "feat", using the id
        // that ForgeCatalogue.featId gives for the work's feat.
        g.m_280614_(font, Component.m_237110_(
                        "pathcraft.jei.forge.feat", Names.of("feat", ForgeCatalogue.featId(work.feat()))),
                4, 56, 0xFF804040, false);
    }
}
