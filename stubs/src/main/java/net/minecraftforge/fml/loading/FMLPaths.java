// Stand-in for Minecraft Forge 47 (1.20.1): FMLPaths, declared as the mod calls it.
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
