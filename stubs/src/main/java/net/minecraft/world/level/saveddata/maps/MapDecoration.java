// Stand-in for Minecraft 1.20.1: MapDecoration, declared as the mod calls it.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    public enum Type {
        ;
    }
}
