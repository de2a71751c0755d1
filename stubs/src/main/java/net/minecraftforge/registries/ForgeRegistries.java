// Stand-in for Minecraft Forge 47 (1.20.1): ForgeRegistries, declared as the mod calls it.
package net.minecraftforge.registries;

public class ForgeRegistries {
    public static final class Keys {
    }
}
