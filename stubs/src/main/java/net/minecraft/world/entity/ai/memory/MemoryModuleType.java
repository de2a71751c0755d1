// Stand-in for Minecraft 1.20.1: MemoryModuleType, declared as the mod calls it.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType<U> {
}
