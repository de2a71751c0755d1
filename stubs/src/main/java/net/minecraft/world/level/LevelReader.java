// Stand-in for Minecraft 1.20.1: LevelReader, declared as the mod calls it.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
