// Stand-in for Minecraft 1.20.1: BuiltInRegistries, declared as the mod calls it.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
