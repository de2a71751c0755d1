// Stand-in for Minecraft 1.20.1: StructureStart, one placed structure and the box it fills.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, null);
    private final Structure structure;
    private final BoundingBox box;

    public StructureStart(Structure structure, BoundingBox box) { this.structure = structure; this.box = box; }

    public Structure m_226861_() { return structure; }
    public BoundingBox m_73601_() { return box; }
    public BoundingBox getBoundingBox() { return m_73601_(); }
    /** An empty start (no structure) is invalid. */
    public boolean m_73603_() { return structure != null; }
    public boolean isValid() { return m_73603_(); }
}
