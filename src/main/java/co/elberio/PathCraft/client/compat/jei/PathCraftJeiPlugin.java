/*
 * Registers the lab, forge and brew categories with JEI, together with their recipes and
 * catalysts. The runtime JEI provides is handed to Refresh, and show later reads it back to open a
 * category. In registerRecipes, Refresh is reset, then given the keys of the three recipe lists,
 * and only then are the lists added to JEI. Catalysts for the two PathCraft blocks are added only
 * when their items are in the registry.
 */
package co.elberio.PathCraft.client.compat.jei;

import co.elberio.PathCraft.forge.ForgeCatalogue;

import java.util.List;
import java.util.Objects;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** JEI plugin for the lab, forge and brew recipe categories. */
@JeiPlugin
public class PathCraftJeiPlugin implements IModPlugin {
    /**
     * JEI identifies this plugin by this id. requireNonNull makes class initialisation fail if the
     * parse gives null.
     */
    private static final ResourceLocation UID = Objects.requireNonNull(
            ResourceLocation.m_135820_("pathcraft:recipes"));

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One gui helper is shared by all three categories to build their panels and icons.
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new LabCategory(gui),
                new ForgeCategory(gui),
                new BrewCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Refresh.reset runs before the new keys are passed to Refresh.noted, and both run before
        // any recipe is added to JEI.
        Refresh.reset();
        // Each list is fetched once and used both for the keys and for registration, so both see
        // the same recipes.
        var lab = Recipes.lab();
        var forge = ForgeCatalogue.works();
        var brew = Recipes.brew();
        // Hand Refresh the keys of the recipes being registered.
        Refresh.noted(
                lab.stream().map(Refresh::key).toList(),
                forge.stream().map(Refresh::key).toList(),
                brew.stream().map(Refresh::key).toList());
        registration.addRecipes(LabCategory.TYPE, lab);
        registration.addRecipes(ForgeCategory.TYPE, forge);
        registration.addRecipes(BrewCategory.TYPE, brew);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The two block catalysts go through the registry check below. The brew catalyst is a
        // fixed item and is always added.
        catalyst(registration, "alchemists_lab", LabCategory.TYPE);
        catalyst(registration, "arcane_forge", ForgeCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(Items.f_42543_), BrewCategory.TYPE);
    }

    /** Adds a catalyst only when the block's item is registered. */
    private static void catalyst(
            IRecipeCatalystRegistration registration, String block, RecipeType<?> type) {
        // Looks up the item named pathcraft:<block>, for example pathcraft:arcane_forge.
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("pathcraft", block));
        // A null result or Items.f_41852_ skips the catalyst, and the category is left without
        // one.
        if (item != null && item != Items.f_41852_) {
            registration.addRecipeCatalyst(new ItemStack(item), type);
        }
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // The runtime is kept by Refresh, and show retrieves it from there.
        Refresh.begin(runtime);
    }

    @Override
    public void onRuntimeUnavailable() {
        // Refresh.end is told when JEI's runtime goes away.
        Refresh.end();
    }

    /** Opens JEI on a category's recipes; any other name shows the lab. */
    public static void show(String category) {
        var runtime = Refresh.runtime();
        // When Refresh has no runtime, show returns without opening anything.
        if (runtime == null) return;
        // "forge" and "brew" pick their own categories. Any other string, such as "lab" or "xyz",
        // picks the lab.
        RecipeType<?> type = switch (category) {
            case "forge" -> ForgeCategory.TYPE;
            case "brew" -> BrewCategory.TYPE;
            default -> LabCategory.TYPE;
        };
        // JEI's recipe screen is asked to show just the one chosen type.
        runtime.getRecipesGui().showTypes(List.of(type));
    }
}
