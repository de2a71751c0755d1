// Stand-in for Minecraft 1.20.1: ServerLevelData, declared as the mod calls it.
package net.minecraft.world.level.storage;

public interface ServerLevelData {
}
