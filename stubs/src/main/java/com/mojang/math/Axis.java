// Stand-in for Minecraft 1.20.1: Axis, rotations about the world axes.
package com.mojang.math;

import org.joml.Quaternionf;

/**
 * Only the YP rotation is defined here; Minecraft's Axis has six axis constants.
 */
public interface Axis {
    /** YP */
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
