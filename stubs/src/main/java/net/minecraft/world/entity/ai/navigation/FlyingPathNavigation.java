// Stand-in for Minecraft 1.20.1: FlyingPathNavigation, declared as the mod calls it.
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation extends PathNavigation {
}
