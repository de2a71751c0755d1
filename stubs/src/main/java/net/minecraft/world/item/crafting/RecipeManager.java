// Stand-in for Minecraft 1.20.1: RecipeManager, the recipes read from data/<ns>/recipes (the smelting, campfire and
// smithing_transform kinds; the stand-in has no crafting grid, so crafting recipes are left out).
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(RecipeManager.class);
    private final List<Recipe<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        super(new Gson(), "recipes");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        recipes.clear();
        files.forEach((id, json) -> {
            try {
                // Forge's conditions key is never checked, so a recipe whose conditions fail still
                // loads here.
                JsonObject o = json.getAsJsonObject();
                String type = o.get("type").getAsString();
                if (type.equals("minecraft:smithing_transform")) {
                    recipes.add(new SmithingTransformRecipe(Ingredient.m_43917_(o.get("template")), Ingredient.m_43917_(o.get("base")),
                            Ingredient.m_43917_(o.get("addition")), new ItemStack(Ingredient.item(o.getAsJsonObject("result").get("item").getAsString()))));
                    return;
                }
                // Other types, crafting ones included, are skipped with no log line, while
                // Minecraft reads every registered serializer.
                if (!type.equals("minecraft:smelting") && !type.equals("minecraft:campfire_cooking")) return;
                JsonElement result = o.get("result");
                // An object result's count is ignored and one item is always made, while Minecraft
                // reads the count.
                String item = result.isJsonObject() ? result.getAsJsonObject().get("item").getAsString() : result.getAsString();
                Ingredient ingredient = Ingredient.m_43917_(o.get("ingredient"));
                ItemStack out = new ItemStack(Ingredient.item(item));
                recipes.add(type.equals("minecraft:smelting") ? new SmeltingRecipe(ingredient, out) : new CampfireCookingRecipe(ingredient, out));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
            }
        });
    }

    /** The first recipe of the type that matches the container. */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : recipes) {
            if (r.m_6671_() == type && ((T) r).m_5818_(container, level)) return Optional.of((T) r);
        }
        return Optional.empty();
    }
}
