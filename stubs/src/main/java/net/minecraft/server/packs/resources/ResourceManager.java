// Stand-in for Minecraft 1.20.1: ResourceManager, declared as the mod calls it.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
