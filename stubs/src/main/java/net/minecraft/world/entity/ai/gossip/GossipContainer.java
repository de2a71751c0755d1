// Stand-in for Minecraft 1.20.1: GossipContainer, what a villager has heard about each player.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class GossipContainer {
    private final Map<UUID, EnumMap<GossipType, Integer>> gossips = new HashMap<>();

    /** add: raises the value, capped at the type's maximum. */
    public void m_26191_(UUID target, GossipType type, int value) {
        EnumMap<GossipType, Integer> m = gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class));
        int v = Math.min(m.getOrDefault(type, 0) + value, type.f_26275_);
        if (v <= 0) m.remove(type); else m.put(type, v);
    }

}
