// Stand-in for Minecraft Forge 47 (1.20.1): IGlobalLootModifier, changes what any loot table rolls; decoded by its codec.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /**
     * This codec decodes only JsonOps input and never encodes, whereas Forge's converts input from
     * any ops and can write conditions back.
     */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<LootItemCondition>() {
        @Override
        public <T> DataResult<LootItemCondition> parse(DynamicOps<T> ops, T input) {
            try {
                JsonElement json = ops == JsonOps.INSTANCE ? (JsonElement) input : null;
                if (json == null) return DataResult.error(() -> "Loot conditions are read from JSON only");
                return DataResult.success(LootItemCondition.fromJson(json.getAsJsonObject()));
            } catch (RuntimeException e) {
                return DataResult.error(e::getMessage);
            }
        }

        @Override
        public <T> DataResult<T> encode(LootItemCondition input, DynamicOps<T> ops, T prefix) {
            return DataResult.error(() -> "Loot conditions are not written back");
        }
    }.listOf().xmap(list -> list.toArray(new LootItemCondition[0]), List::of);

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
