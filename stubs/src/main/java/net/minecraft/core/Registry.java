// Stand-in for Minecraft 1.20.1: Registry, declared as the mod calls it.
package net.minecraft.core;

public interface Registry<T> {
}
