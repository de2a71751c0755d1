// Stand-in for Immersive Portals 3 (1.20.1): Portal, a window from one place to another (here it only holds where it leads).
package qouteall.imm_ptl.core.portal;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * Holds only shape and destination; nothing here teleports entities or renders the far side, as
 * Immersive Portals' Portal does.
 */
public class Portal extends Entity {
    public double width;
    public double height;
    public Vec3 axisW;
    public Vec3 axisH;
    public ResourceKey<Level> dimensionTo;
    public Vec3 destination;
    public DQuaternion rotation;
    public String portalTag;

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setOriginPos(Vec3 origin) {
        m_146884_(origin);
    }

    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        this.axisW = axisW;
        this.axisH = axisH;
        this.width = width;
        this.height = height;
    }

    public void setDestinationDimension(ResourceKey<Level> dimension) {
        this.dimensionTo = dimension;
    }

    public void setDestination(Vec3 destination) {
        this.destination = destination;
    }

    public void setRotationTransformation(DQuaternion rotation) {
        this.rotation = rotation;
    }
}
