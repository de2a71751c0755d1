// Stand-in for Minecraft 1.20.1: PoiType, a kind of point of interest (a work station's block states).
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

public class PoiType {
    private final Set<BlockState> matchingStates;
    private final int maxTickets;
    private final int validRange;

    public PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
        this.matchingStates = Set.copyOf(matchingStates);
        this.maxTickets = maxTickets;
        this.validRange = validRange;
    }

    public int f_27325_() { return maxTickets; }
    public int f_27326_() { return validRange; }
}
