// Stand-in for Minecraft 1.20.1: Registries, declared as the mod calls it.
package net.minecraft.core.registries;

public class Registries {
}
