// Stand-in for Minecraft 1.20.1: Vec3i, declared as the mod calls it.
package net.minecraft.core;

public class Vec3i {
}
