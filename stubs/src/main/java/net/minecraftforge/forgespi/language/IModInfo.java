// Stand-in for Minecraft Forge 47 (1.20.1): IModInfo, declared as the mod calls it.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
}
