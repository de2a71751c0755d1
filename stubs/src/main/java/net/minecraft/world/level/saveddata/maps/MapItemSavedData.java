// Stand-in for Minecraft 1.20.1: MapItemSavedData, declared as the mod calls it.
package net.minecraft.world.level.saveddata.maps;

public class MapItemSavedData extends net.minecraft.world.level.saveddata.SavedData {
}
