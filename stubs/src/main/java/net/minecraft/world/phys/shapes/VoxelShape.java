// Stand-in for Minecraft 1.20.1: VoxelShape, a block-local shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public abstract class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }
    public boolean isEmpty() { return m_83281_(); }
    public List<AABB> m_83299_() { return boxes; }

    /** True when some box covers the whole unit face on that side. */
    public boolean coversFace(Direction side) {
        for (AABB b : boxes) {
            boolean touches = switch (side) {
                case DOWN -> b.minY <= 0; case UP -> b.maxY >= 1; case NORTH -> b.minZ <= 0;
                case SOUTH -> b.maxZ >= 1; case WEST -> b.minX <= 0; case EAST -> b.maxX >= 1;
            };
            if (!touches) continue;
            boolean x = b.minX <= 0 && b.maxX >= 1, y = b.minY <= 0 && b.maxY >= 1, z = b.minZ <= 0 && b.maxZ >= 1;
            boolean covers = switch (side.m_122434_()) { case X -> y && z; case Y -> x && z; case Z -> x && y; };
            if (covers) return true;
        }
        return false;
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
