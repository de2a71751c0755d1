// Stand-in for Minecraft Forge 47 (1.20.1): NonNullSupplier, a supplier that never returns null.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
