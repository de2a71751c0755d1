// Stand-in for Minecraft 1.20.1: FluidState, the fluid in a block space (only source blocks exist here).
package net.minecraft.world.level.material;


public class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY);
    public static final FluidState WATER = new FluidState(Fluid.WATER);
    public static final FluidState LAVA = new FluidState(Fluid.LAVA);
    private final Fluid fluid;

    private FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid m_76152_() { return fluid; }
    public boolean m_76178_() { return fluid == Fluid.EMPTY; }
    public boolean isEmpty() { return m_76178_(); }
    public boolean m_76170_() { return !m_76178_(); }
    /** Data-pack fluid tags, and vanilla's own: minecraft:water holds water, minecraft:lava holds lava. */
    public boolean m_205070_(net.minecraft.tags.TagKey<Fluid> tag) {
        if (m_76178_()) return false;
        net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation("minecraft", fluid.name());
        // A tag named like the fluid counts as holding it; Minecraft goes only by the tags bound
        // to the fluid.
        return tag.contains(id) || tag.location().equals(id);
    }
    public boolean is(net.minecraft.tags.TagKey<Fluid> tag) { return m_205070_(tag); }
}
