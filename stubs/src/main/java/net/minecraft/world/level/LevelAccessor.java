// Stand-in for Minecraft 1.20.1: LevelAccessor, declared as the mod calls it.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
