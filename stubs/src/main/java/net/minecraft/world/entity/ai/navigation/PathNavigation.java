// Stand-in for Minecraft 1.20.1: PathNavigation, declared as the mod calls it.
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
}
