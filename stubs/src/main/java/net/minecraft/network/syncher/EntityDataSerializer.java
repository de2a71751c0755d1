// Stand-in for Minecraft 1.20.1: EntityDataSerializer, the kind of value a synced entity field holds.
package net.minecraft.network.syncher;

/**
 * Empty here; Minecraft's declares write, read and copy.
 */
public interface EntityDataSerializer<T> {
}
