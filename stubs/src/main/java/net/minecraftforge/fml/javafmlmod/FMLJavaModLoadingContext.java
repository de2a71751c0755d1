// Stand-in for Minecraft Forge 47 (1.20.1): FMLJavaModLoadingContext, declared as the mod calls it.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
