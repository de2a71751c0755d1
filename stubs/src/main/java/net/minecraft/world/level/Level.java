// Stand-in for Minecraft 1.20.1: Level, declared as the mod calls it.
package net.minecraft.world.level;

public abstract class Level implements LevelAccessor {
}
