// Stand-in for Minecraft 1.20.1: Node, one block step of a path.
package net.minecraft.world.level.pathfinder;

public class Node {
    public final int f_77271_;
    public final int f_77272_;
    public final int f_77273_;

    public Node(int x, int y, int z) { this.f_77271_ = x; this.f_77272_ = y; this.f_77273_ = z; }

    @Override public boolean equals(Object o) {
        return o instanceof Node n && n.f_77271_ == f_77271_ && n.f_77272_ == f_77272_ && n.f_77273_ == f_77273_;
    }
    /**
     * The game packs coordinates into the hash, but this uses Objects.hash.
     */
    @Override public int hashCode() { return java.util.Objects.hash(f_77271_, f_77272_, f_77273_); }
    @Override public String toString() { return "Node{x=" + f_77271_ + ", y=" + f_77272_ + ", z=" + f_77273_ + "}"; }
}
