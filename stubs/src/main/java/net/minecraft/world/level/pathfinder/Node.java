// Stand-in for Minecraft 1.20.1: Node, one block step of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int f_77271_;
    public final int f_77272_;
    public final int f_77273_;

    public Node(int x, int y, int z) { this.f_77271_ = x; this.f_77272_ = y; this.f_77273_ = z; }

    public BlockPos m_77288_() { return new BlockPos(f_77271_, f_77272_, f_77273_); }
    public float m_77293_(Node o) {
        float dx = o.f_77271_ - f_77271_, dy = o.f_77272_ - f_77272_, dz = o.f_77273_ - f_77273_;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    @Override public boolean equals(Object o) {
        return o instanceof Node n && n.f_77271_ == f_77271_ && n.f_77272_ == f_77272_ && n.f_77273_ == f_77273_;
    }
    @Override public int hashCode() { return java.util.Objects.hash(f_77271_, f_77272_, f_77273_); }
    @Override public String toString() { return "Node{x=" + f_77271_ + ", y=" + f_77272_ + ", z=" + f_77273_ + "}"; }
}
