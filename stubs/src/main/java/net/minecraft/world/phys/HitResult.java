// Stand-in for Minecraft 1.20.1: HitResult, where a ray or look ended.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public abstract Type m_6662_();
    public Type getType() { return m_6662_(); }
    public Vec3 m_82450_() { return location; }
    public Vec3 getLocation() { return m_82450_(); }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
