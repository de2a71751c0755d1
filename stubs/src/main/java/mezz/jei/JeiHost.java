// Stand-in for JEI 15 (Just Enough Items), host side: loads @JeiPlugin classes, runs their registration, records it.
package mezz.jei;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipeManager;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ClientControl;
import net.minecraftforge.fml.ModList;

public final class JeiHost {
    /** The plugins loaded, by uid. */
    public static final Map<ResourceLocation, IModPlugin> PLUGINS = new LinkedHashMap<>();
    /** The categories registered, by recipe type. */
    public static final Map<RecipeType<?>, IRecipeCategory<?>> CATEGORIES = new LinkedHashMap<>();
    /** The recipes of each category, in the order given. */
    public static final Map<RecipeType<?>, List<Object>> RECIPES = new LinkedHashMap<>();
    /** The catalysts of each category. */
    public static final Map<RecipeType<?>, List<ItemStack>> CATALYSTS = new LinkedHashMap<>();
    /** The recipe types the recipe window was last asked to show. */
    public static final List<RecipeType<?>> SHOWN = new ArrayList<>();

    private static final IGuiHelper GUI = new IGuiHelper() {
        @Override
        public IDrawable createBlankDrawable(int width, int height) {
            return new Blank(width, height);
        }

        @Override
        public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
            return new Blank(16, 16);
        }
    };

    private record Blank(int getWidth, int getHeight) implements IDrawable {
    }

    private static final IJeiRuntime RUNTIME = new IJeiRuntime() {
        @Override
        public IRecipeManager getRecipeManager() {
            return JeiHost::add;
        }

        @Override
        public IRecipesGui getRecipesGui() {
            // Only records the types it is given; JEI opens its recipe screen on those types.
            return types -> {
                SHOWN.clear();
                SHOWN.addAll(types);
            };
        }
    };

    private JeiHost() {
    }

    /** Loads and runs the plugins when JEI is present (once). */
    public static void start() {
        if (!ModList.get().isLoaded("jei") || !PLUGINS.isEmpty()) return;
        for (Class<?> c : ClientControl.annotated(JeiPlugin.class)) {
            try {
                IModPlugin plugin = (IModPlugin) c.getDeclaredConstructor().newInstance();
                PLUGINS.put(plugin.getPluginUid(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not make JEI plugin " + c.getName(), e);
            }
        }
        IJeiHelpers helpers = () -> GUI;
        for (IModPlugin plugin : PLUGINS.values()) {
            plugin.registerCategories(new IRecipeCategoryRegistration() {
                @Override
                public void addRecipeCategories(IRecipeCategory<?>... categories) {
                    for (IRecipeCategory<?> category : categories) {
                        if (CATEGORIES.putIfAbsent(category.getRecipeType(), category) != null) {
                            throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType());
                        }
                    }
                }

                @Override
                public IJeiHelpers getJeiHelpers() {
                    return helpers;
                }
            });
        }
        IRecipeRegistration recipes = JeiHost::add;
        IRecipeCatalystRegistration catalysts = (stack, types) -> {
            for (RecipeType<?> type : types) CATALYSTS.computeIfAbsent(category(type), t -> new ArrayList<>()).add(stack);
        };
        for (IModPlugin plugin : PLUGINS.values()) plugin.registerRecipes(recipes);
        for (IModPlugin plugin : PLUGINS.values()) plugin.registerRecipeCatalysts(catalysts);
        for (IModPlugin plugin : PLUGINS.values()) plugin.onRuntimeAvailable(RUNTIME);
    }

    /** JEI closes (the game quits). */
    public static void stop() {
        for (IModPlugin plugin : PLUGINS.values()) plugin.onRuntimeUnavailable();
    }

    private static RecipeType<?> category(RecipeType<?> type) {
        if (!CATEGORIES.containsKey(type)) throw new IllegalStateException("No recipe category registered for " + type);
        return type;
    }

    private static <T> void add(RecipeType<T> type, List<T> recipes) {
        RECIPES.computeIfAbsent(category(type), t -> new ArrayList<>()).addAll(recipes);
    }

    /**
     * What the recipe window shows for one recipe: each slot as "input@x,y: stacks", then the text the category
     * draws.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<String> describe(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) CATEGORIES.get(category(type));
        List<IRecipeSlotBuilder> slots = new ArrayList<>();
        category.setRecipe(new IRecipeLayoutBuilder() {
            @Override
            public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
                Slot slot = new Slot(role, x, y, new ArrayList<>());
                slots.add(slot);
                return slot;
            }

            // Ignored here, unlike JEI, which keeps the link for focus lookups.
            @Override
            public void createFocusLink(IRecipeSlotBuilder... linked) {
            }
        }, recipe, IFocusGroup.EMPTY);
        List<String> out = new ArrayList<>();
        out.add(category.getTitle().getString());
        for (IRecipeSlotBuilder s : slots) {
            out.add(s.getRole().name().toLowerCase() + "@" + s.getX() + "," + s.getY() + ": "
                    + s.getItemStacks().stream().map(i -> i.m_41613_() + "x " + i.m_41786_().getString()).toList());
        }
        GuiGraphics g = new GuiGraphics(category.getBackground().getWidth(), category.getBackground().getHeight());
        category.draw(recipe, () -> slots, g, 0, 0);
        out.addAll(g.lines());
        return out;
    }

    private record Slot(RecipeIngredientRole getRole, int getX, int getY, List<ItemStack> getItemStacks)
            implements IRecipeSlotBuilder {
        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            getItemStacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            getItemStacks.addAll(stacks);
            return this;
        }
    }
}
