// Stand-in for Minecraft 1.20.1: SoundType, a block's sound set (sounds are not played).
package net.minecraft.world.level.block;

/**
 * These carry no sounds, volume or pitch, unlike vanilla's.
 */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType();   // wood
    public static final SoundType f_56742_ = new SoundType();   // stone
    public static final SoundType f_154654_ = new SoundType();  // amethyst
}
