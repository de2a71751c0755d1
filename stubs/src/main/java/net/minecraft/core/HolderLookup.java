// Stand-in for Minecraft 1.20.1: HolderLookup, a registry seen as a holder lookup.
package net.minecraft.core;

public interface HolderLookup {
    public interface RegistryLookup<T> extends HolderGetter<T> {
    }
}
