// Stand-in for Minecraft 1.20.1: DimensionType, the fixed traits of a kind of dimension.
package net.minecraft.world.level.dimension;

public class DimensionType {
    /**
     * Fixed instances here; in Minecraft dimension types come from the registry, keyed in
     * BuiltinDimensionTypes.
     */
    public static final DimensionType OVERWORLD = new DimensionType(false, true, false, -64, 384);
    public static final DimensionType NETHER = new DimensionType(true, false, true, 0, 256);
    public static final DimensionType END = new DimensionType(true, false, false, 0, 256);
    private final boolean fixedTime, hasSkyLight, hasCeiling;
    private final int minY, height;

    public DimensionType(boolean fixedTime, boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
        this.fixedTime = fixedTime; this.hasSkyLight = hasSkyLight; this.hasCeiling = hasCeiling;
        this.minY = minY; this.height = height;
    }

    public boolean m_63935_() { return fixedTime; }
    public boolean f_63856_() { return hasSkyLight; }
    public boolean f_63857_() { return hasCeiling; }
    public int f_156647_() { return minY; }
    public int f_156648_() { return height; }
}
