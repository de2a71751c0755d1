// Stand-in for Minecraft Forge 47 (1.20.1): Mod, declared as the mod calls it.
package net.minecraftforge.fml.common;

public @interface Mod {
    public @interface EventBusSubscriber {
    }
}
