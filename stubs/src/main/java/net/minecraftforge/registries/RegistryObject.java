// Stand-in for Minecraft Forge 47 (1.20.1): RegistryObject, declared as the mod calls it.
package net.minecraftforge.registries;

public final class RegistryObject<T> implements java.util.function.Supplier<T> {
    T value;
    public T get() { return value; }
}
