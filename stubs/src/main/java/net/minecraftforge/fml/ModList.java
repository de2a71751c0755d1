// Stand-in for Minecraft Forge 47 (1.20.1): ModList, declared as the mod calls it.
package net.minecraftforge.fml;

public class ModList {
}
