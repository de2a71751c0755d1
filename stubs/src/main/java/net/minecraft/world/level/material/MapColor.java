// Stand-in for Minecraft 1.20.1: MapColor, the colour a block shows on maps (an id and an RGB value).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);          // none
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);  // wood
    public static final MapColor f_283784_ = new MapColor(20, 0x993333);  // red
    public static final MapColor f_283889_ = new MapColor(21, 0x191919);  // black
    public final int f_283805_;
    public final int f_283871_;

    /**
     * Not filed by id, as Minecraft's colours are.
     */
    public MapColor(int id, int col) { this.f_283805_ = id; this.f_283871_ = col; }
}
