// Stand-in for Minecraft 1.20.1 (with Forge): LootContext, one loot roll: its parameters, random and the table queried.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public <T> T m_78953_(LootContextParam<T> param) {
        return params.m_287159_(param);
    }

    public ServerLevel m_78952_() {
        return params.m_287182_();
    }

    public RandomSource m_230907_() {
        return random;
    }

    public float m_78945_() {
        return params.m_287214_();
    }

    public void setQueriedLootTableId(ResourceLocation id) {
        if (queriedLootTableId == null) queriedLootTableId = id;
    }

    public ResourceLocation getQueriedLootTableId() {
        // Gives null before any table is set, where Forge gives its unknown-table id.
        return queriedLootTableId;
    }
}
