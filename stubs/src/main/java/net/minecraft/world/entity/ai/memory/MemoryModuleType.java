// Stand-in for Minecraft 1.20.1: MemoryModuleType, a key of a brain's memory.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<UUID> f_217778_ = new MemoryModuleType<>("liked_player");
    public static final MemoryModuleType<UUID> f_26334_ = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<Boolean> f_26336_ = new MemoryModuleType<>("admiring_item");
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");

    private final String name;

    /**
     * Takes only a name, where Minecraft's constructor takes an optional codec.
     */
    public MemoryModuleType(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
