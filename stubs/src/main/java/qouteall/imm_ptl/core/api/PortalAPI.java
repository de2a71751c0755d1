// Stand-in for Immersive Portals 3 (1.20.1): PortalAPI, putting portals into the world.
package qouteall.imm_ptl.core.api;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import qouteall.imm_ptl.core.platform_specific.IPRegistry;
import qouteall.imm_ptl.core.portal.Portal;

public class PortalAPI {
    public static void spawnServerEntity(Entity entity) {
        entity.m_9236_().m_7967_(entity);
    }

    /** The portal at the far side leading back: origin and destination swapped, the rotation undone. */
    public static Portal createReversePortal(Portal portal) {
        ServerLevel to = portal.m_9236_().m_7654_().m_129880_(portal.dimensionTo);
        Portal back = IPRegistry.PORTAL.get().m_20615_(to);
        back.setOriginPos(portal.destination);
        back.setDestinationDimension(portal.m_9236_().m_46472_());
        back.setDestination(portal.m_20182_());
        var rotation = portal.rotation;
        back.setOrientationAndSize(
                (rotation == null ? portal.axisW : rotation.rotate(portal.axisW)).m_82490_(-1),
                rotation == null ? portal.axisH : rotation.rotate(portal.axisH),
                portal.width, portal.height);
        back.setRotationTransformation(rotation == null ? null : rotation.getConjugated());
        return back;
    }
}
