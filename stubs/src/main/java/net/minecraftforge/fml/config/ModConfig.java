// Stand-in for Minecraft Forge 47 (1.20.1): ModConfig, declared as the mod calls it.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        ;
    }
}
