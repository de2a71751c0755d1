// Stand-in for Minecraft 1.20.1: WorldBorder, the square a level's blocks and players are kept in.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double size = 5.9999968E7;

    public void m_61917_(double size) { this.size = size; }
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2.0;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
