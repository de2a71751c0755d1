// Stand-in for Minecraft 1.20.1: Path, the nodes a mob walks along toward a target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

public class Path {
    private final List<Node> nodes;

    public Path(List<Node> nodes) {
        this.nodes = List.copyOf(nodes);
    }

    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public int m_77398_() { return nodes.size(); }
}
