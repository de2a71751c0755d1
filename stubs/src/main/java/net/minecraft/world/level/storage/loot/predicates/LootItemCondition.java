// Stand-in for Minecraft 1.20.1: LootItemCondition, a test a loot entry or modifier must pass; read from JSON
// ("condition": minecraft:random_chance with "chance", or forge:loot_table_id with "loot_table_id").
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends java.util.function.Predicate<LootContext> {
    static LootItemCondition fromJson(JsonObject json) {
        String type = json.get("condition").getAsString();
        // Only these two types are read and any other throws here, while Minecraft reads every
        // registered condition type.
        switch (type) {
            case "minecraft:random_chance": {
                float chance = json.get("chance").getAsFloat();
                return context -> context.m_230907_().m_188501_() < chance;
            }
            case "forge:loot_table_id": {
                ResourceLocation id = new ResourceLocation(json.get("loot_table_id").getAsString());
                return context -> id.equals(context.getQueriedLootTableId());
            }
            default:
                throw new IllegalArgumentException("Unknown loot condition type " + type);
        }
    }
}
