// Stand-in for Minecraft 1.20.1: WalkAnimationState, the limb-swing speed and position of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    /** update: eases the speed toward the target and advances the position. */
    public void m_267566_(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }

    /** speed */
    public float m_267731_() { return speed; }
    /** position */
    public float m_267756_() { return position; }
}
