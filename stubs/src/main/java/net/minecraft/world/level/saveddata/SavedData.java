// Stand-in for Minecraft 1.20.1: SavedData, declared as the mod calls it.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
