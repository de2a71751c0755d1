// Stand-in for Minecraft 1.20.1: EntityDimensions, an entity's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_; // width
    public final float f_20378_; // height
    public final boolean f_20379_; // fixed

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width; this.f_20378_ = height; this.f_20379_ = fixed;
    }

    /** scalable */
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); }
    /** fixed */
    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); }
    /** makeBoundingBox: the box centred on x/z, standing on y. */
    public AABB m_20393_(double x, double y, double z) {
        double h = f_20377_ / 2.0;
        return new AABB(x - h, y, z - h, x + h, y + f_20378_, z + h);
    }

    public AABB m_20393_(net.minecraft.world.phys.Vec3 v) { return m_20393_(v.f_82479_, v.f_82480_, v.f_82481_); }

    @Override
    public String toString() { return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + f_20379_; }
}
