// Stand-in for Minecraft 1.20.1: Mth, the math helpers the mod calls.
package net.minecraft.util;

/**
 * sin and cos here call Math exactly, unlike Minecraft's lookup table.
 */
public class Mth {
    /** sin */
    public static float m_14031_(float v) { return (float) Math.sin(v); }

    /** cos */
    public static float m_14089_(float v) { return (float) Math.cos(v); }

    /** clamp */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    /** wrapDegrees: into [-180, 180) */
    public static double m_14175_(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
}
