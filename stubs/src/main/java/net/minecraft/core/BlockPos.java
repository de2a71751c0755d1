// Stand-in for Minecraft 1.20.1: BlockPos, declared as the mod calls it.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static class MutableBlockPos extends BlockPos {
    }
}
