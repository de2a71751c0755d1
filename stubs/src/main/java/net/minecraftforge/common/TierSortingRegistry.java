// Stand-in for Minecraft Forge 47 (1.20.1): TierSortingRegistry, declared as the mod calls it.
package net.minecraftforge.common;

public class TierSortingRegistry {
}
