// Stand-in for Minecraft 1.20.1: MoveControl, a mob's way of moving (the straight-line navigation moves it).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/**
 * Moves nothing, unlike Minecraft's MoveControl.
 */
public class MoveControl {
    protected final Mob f_24974_; // mob

    public MoveControl(Mob mob) { this.f_24974_ = mob; }
}
