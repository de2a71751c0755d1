// Stand-in for Minecraft 1.20.1: Shapes, the factory of block shapes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class Shapes {
    private static final VoxelShape EMPTY = new Boxes(List.of());
    private static final VoxelShape BLOCK = new Boxes(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    static final class Boxes extends VoxelShape {
        Boxes(List<AABB> boxes) { super(boxes); }
    }

    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape empty() { return m_83040_(); }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape block() { return m_83144_(); }
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
    }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return m_83048_(x1, y1, z1, x2, y2, z2); }
    public static VoxelShape m_83064_(AABB box) {
        // Only a side of exactly zero length gives the empty shape here, while Minecraft already
        // treats sides shorter than 1.0E-7 as empty.
        return box.minX == box.maxX || box.minY == box.maxY || box.minZ == box.maxZ ? EMPTY : new Boxes(List.of(box));
    }
}
