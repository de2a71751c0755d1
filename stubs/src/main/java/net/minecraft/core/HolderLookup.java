// Stand-in for Minecraft 1.20.1: HolderLookup, declared as the mod calls it.
package net.minecraft.core;

public interface HolderLookup {
    public interface RegistryLookup<T> {
    }
}
