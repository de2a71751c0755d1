// Stand-in for Minecraft Forge 47 (1.20.1): NonNullConsumer, a consumer of a non-null value.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
