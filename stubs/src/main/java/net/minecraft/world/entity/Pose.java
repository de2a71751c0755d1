// Stand-in for Minecraft 1.20.1: Pose, the body posture of an entity.
package net.minecraft.world.entity;

public enum Pose {
    /**
     * Only some of the game's poses are listed here.
     */
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING
}
