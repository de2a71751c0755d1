// Stand-in for Minecraft 1.20.1: LootContextParamSet, which parameters a kind of loot roll requires and allows.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        // A mutable HashSet, returned as is; Minecraft keeps both sets immutable.
        this.all = new java.util.HashSet<>(required);
        this.all.addAll(optional);
    }

    public Set<LootContextParam<?>> m_81394_() {
        return required;
    }

    public Set<LootContextParam<?>> m_81398_() {
        return all;
    }
}
