// Stand-in for Minecraft Forge 47 (1.20.1): IModInfo, one loaded mod's id, display name and version.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getVersion();
}
