// Stand-in for Minecraft 1.20.1: Clearable, declared as the mod calls it.
package net.minecraft.world;

public interface Clearable {
}
