// Stand-in for Minecraft 1.20.1: Path, the nodes a mob walks along toward a target.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes); this.target = target; this.reached = reached;
    }

    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public int m_77398_() { return nodes.size(); }
    public Node m_77375_(int i) { return nodes.get(i); }
    public int m_77399_() { return nextNodeIndex; }
    public void m_77393_(int i) { nextNodeIndex = i; }
    public void m_77374_() { nextNodeIndex++; }
    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }
    public Node m_77401_() { return m_77392_() ? null : nodes.get(nextNodeIndex); }
    public BlockPos m_77406_() { return target; }
    public boolean m_77403_() { return reached; }
}
