// Stand-in for Minecraft Forge 47 (1.20.1): IForgeRegistry, declared as the mod calls it.
package net.minecraftforge.registries;

public interface IForgeRegistry<V> {
}
