// Stand-in for Minecraft 1.20.1: LootParams, the level, parameters and luck of a loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = params;
        this.luck = luck;
    }

    public ServerLevel m_287182_() {
        return level;
    }

    @SuppressWarnings("unchecked")
    public <T> T m_287159_(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public float m_287214_() {
        return luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder m_287289_(LootContextParam<T> param, T value) {
            if (value == null) params.remove(param);
            else params.put(param, value);
            return this;
        }

        public Builder m_287239_(float luck) {
            this.luck = luck;
            return this;
        }

        /** Checks the parameters against the set: each required one given, none unknown. */
        public LootParams m_287235_(LootContextParamSet set) {
            // Throws at the first offending parameter, where Minecraft names all of them in one
            // message.
            for (LootContextParam<?> p : params.keySet()) {
                if (!set.m_81398_().contains(p)) throw new IllegalArgumentException("Parameters not allowed in this parameter set: [" + p + "]");
            }
            for (LootContextParam<?> p : set.m_81394_()) {
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required parameters: [" + p + "]");
            }
            return new LootParams(level, new HashMap<>(params), luck);
        }
    }
}
