// Stand-in for Minecraft 1.20.1: BlockGetter, declared as the mod calls it.
package net.minecraft.world.level;

public interface BlockGetter {
}
