// Stand-in for Minecraft Forge 47 (1.20.1): LootModifierManager, reads forge:loot_modifiers/global_loot_modifiers and the
// modifiers it lists (each decoded by the codec registered for its "type"), and applies them to rolled loot.
package net.minecraftforge.common.loot;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;

public class LootModifierManager extends SimpleJsonResourceReloadListener {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(LootModifierManager.class);
    private static volatile List<IGlobalLootModifier> active = List.of();
    private final List<IGlobalLootModifier> modifiers = new ArrayList<>();

    public LootModifierManager() {
        super(new Gson(), "loot_modifiers");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        modifiers.clear();
        // Only the top pack's index file is read here; Forge merges the entries lists from every
        // pack's global_loot_modifiers file unless one of them sets replace to true.
        JsonElement index = files.get(new ResourceLocation("forge", "global_loot_modifiers"));
        if (index != null) {
            for (JsonElement entry : index.getAsJsonObject().getAsJsonArray("entries")) {
                ResourceLocation id = new ResourceLocation(entry.getAsString());
                JsonElement json = files.get(id);
                if (json == null) {
                    LOGGER.warn("Loot modifier {} is listed but has no file", id);
                    continue;
                }
                ResourceLocation type = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
                Codec<? extends IGlobalLootModifier> codec =
                        ForgeRegistries.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).getValue(type);
                if (codec == null) {
                    LOGGER.warn("Could not decode loot modifier {}: unknown type {}", id, type);
                    continue;
                }
                codec.parse(JsonOps.INSTANCE, json).resultOrPartial(error -> LOGGER.warn("Could not decode loot modifier {}: {}", id, error))
                        .ifPresent(modifiers::add);
            }
        }
        active = List.copyOf(modifiers);
        LOGGER.info("Loaded {} global loot modifiers", modifiers.size());
    }

    /** Runs the rolled loot of a table through every loaded modifier. */
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation table, ObjectArrayList<ItemStack> loot, LootContext context) {
        context.setQueriedLootTableId(table);
        for (IGlobalLootModifier modifier : active) loot = modifier.apply(loot, context);
        return loot;
    }
}
