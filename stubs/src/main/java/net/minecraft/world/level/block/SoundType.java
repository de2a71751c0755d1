// Stand-in for Minecraft 1.20.1: SoundType, a block's sound set (volume and pitch; sounds are not played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F);   // wood
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);   // stone
    public static final SoundType f_154654_ = new SoundType(1.0F, 1.0F);  // amethyst
    public final float f_56731_;
    public final float f_56732_;

    public SoundType(float volume, float pitch) { this.f_56731_ = volume; this.f_56732_ = pitch; }

    public float m_56773_() { return f_56731_; }
    public float m_56774_() { return f_56732_; }
}
