// Stand-in for Minecraft Forge 47 (1.20.1): IGenericEvent, an event that names its generic type.
package net.minecraftforge.eventbus.api;

public interface IGenericEvent<T> {
    java.lang.reflect.Type getGenericType();
}
