// Stand-in for Minecraft 1.20.1: GossipType, the kinds of villager gossip.
package net.minecraft.world.entity.ai.gossip;

public enum GossipType {
    MAJOR_NEGATIVE("major_negative", -5, 100), MINOR_NEGATIVE("minor_negative", -1, 200), MINOR_POSITIVE("minor_positive", 1, 200),
    MAJOR_POSITIVE("major_positive", 5, 100), TRADING("trading", 1, 25);

    public final String f_26273_; // id
    public final int f_26274_; // weight
    public final int f_26275_; // max

    GossipType(String id, int weight, int max) { this.f_26273_ = id; this.f_26274_ = weight; this.f_26275_ = max; }
}
