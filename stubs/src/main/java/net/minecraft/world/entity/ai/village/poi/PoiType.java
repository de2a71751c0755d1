// Stand-in for Minecraft 1.20.1: PoiType, a kind of point of interest (a work station's block states).
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

public class PoiType {
    /**
     * All three arguments are dropped here, unlike Minecraft, which keeps them.
     */
    public PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) { }
}
