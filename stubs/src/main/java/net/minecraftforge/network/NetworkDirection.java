// Stand-in for Minecraft Forge 47 (1.20.1): NetworkDirection, declared as the mod calls it.
package net.minecraftforge.network;

public enum NetworkDirection {
    ;
}
