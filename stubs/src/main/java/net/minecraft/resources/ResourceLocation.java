// Stand-in for Minecraft 1.20.1: ResourceLocation, declared as the mod calls it.
package net.minecraft.resources;

public class ResourceLocation {
}
