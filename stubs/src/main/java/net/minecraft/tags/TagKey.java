// Stand-in for Minecraft 1.20.1: TagKey, declared as the mod calls it.
package net.minecraft.tags;

public final class TagKey<T> {
}
