// Stand-in for Minecraft 1.20.1: GossipType, declared as the mod calls it.
package net.minecraft.world.entity.ai.gossip;

public enum GossipType {
    ;
}
