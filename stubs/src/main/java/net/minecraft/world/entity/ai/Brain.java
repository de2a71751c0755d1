// Stand-in for Minecraft 1.20.1: Brain, the memory store of brain-driven mobs (piglins, allays, wardens...).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends net.minecraft.world.entity.LivingEntity> {
    /**
     * Any memory type is stored here and never expires; Minecraft's Brain keeps only its
     * registered types and throws when asked for others.
     */
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    /** hasMemoryValue */
    public boolean m_21874_(MemoryModuleType<?> type) { return memories.containsKey(type); }
    /** setMemory */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (value == null) memories.remove(type); else memories.put(type, value);
    }
    /** eraseMemory */
    public <U> void m_21936_(MemoryModuleType<U> type) { memories.remove(type); }
    /** getMemory */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }
}
