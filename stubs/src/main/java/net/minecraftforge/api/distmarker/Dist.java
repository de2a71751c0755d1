// Stand-in for Minecraft Forge 47 (1.20.1): Dist, declared as the mod calls it.
package net.minecraftforge.api.distmarker;

public enum Dist {
    ;
}
