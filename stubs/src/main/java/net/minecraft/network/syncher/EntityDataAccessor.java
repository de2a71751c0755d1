// Stand-in for Minecraft 1.20.1: EntityDataAccessor, declared as the mod calls it.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
