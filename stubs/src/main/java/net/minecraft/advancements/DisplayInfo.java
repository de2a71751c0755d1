// Stand-in for Minecraft 1.20.1: DisplayInfo, how an advancement is shown (its frame).
package net.minecraft.advancements;

public class DisplayInfo {
    private final FrameType frame;

    public DisplayInfo(FrameType frame) { this.frame = frame; }

    /** getFrame */
    public FrameType m_14992_() { return frame; }
}
