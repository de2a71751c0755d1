package co.elberio.PathCraft.compat.immersive;

import co.elberio.PathCraft.astral.Astral;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.platform_specific.IPRegistry;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * {@link Astral.Gateway} built on Immersive Portals: links two places with a
 * pair of portals tagged with {@link #TAG_PREFIX}, and closes a portal by its id.
 */
final class Portals implements Astral.Gateway {
    /** Tag prefix marking the portals PathCraft opened. */
    static final String TAG_PREFIX = "pathcraft:";

    /** Open a portal out and its reverse back; return their UUIDs. */
    @Override
    public UUID[] link(ServerLevel from,
                          Vec3 fromCenter, Vec3 fromNormal,
                          Vec3 fromUp, double width, double height,
                          ServerLevel to,
                          Vec3 toCenter, Vec3 exit,
                          String tag) {
        // fromNormal need not be unit length; every offset and basis below uses this unit copy.
        Vec3 normal = fromNormal.m_82541_();
        // lift the surface a hair so neither quad is coplanar with the wall
        fromCenter = fromCenter.m_82549_(normal.m_82490_(Astral.SURFACE_GAP));
        // The destination is pushed the same gap out along the exit direction.
        toCenter = toCenter.m_82549_(exit.m_82541_().m_82490_(Astral.SURFACE_GAP));

        // Build a plane basis (w, h, n): h is "up" made exact-perp to the
        // normal, w spans the window.
        var upPerp = fromUp.m_82546_(normal.m_82490_(fromUp.m_82526_(normal))).m_82541_();
        // fromUp must not be parallel to fromNormal, or upPerp has no length. For example, up
        // (0,1,0) and normal (0,0,1) give w = (1,0,0).
        var axisW = upPerp.m_82537_(normal).m_82541_();
        var axisH = upPerp;

        // Created but not in the level until spawnServerEntity.
        Portal forth = (Portal) IPRegistry.PORTAL.get().m_20615_(from);
        forth.setOriginPos(fromCenter);
        forth.setOrientationAndSize(axisW, axisH, width, height);
        forth.setDestinationDimension(to.m_46472_());
        forth.setDestination(toCenter);

        // rotate the reversed normal onto the exit direction
        forth.setRotationTransformation(turn(normal.m_82490_(-1), exit.m_82541_()));

        // onJoin reads this prefix and token to gate the portal on its refuge.
        forth.portalTag = TAG_PREFIX + tag;
        PortalAPI.spawnServerEntity(forth);

        // the way back, via IP's own reverse
        Portal back = PortalAPI.createReversePortal(forth);
        // Both share the tag, so a closed refuge gates both directions.
        back.portalTag = TAG_PREFIX + tag;
        PortalAPI.spawnServerEntity(back);
        // Order is [out, back].
        return new UUID[] {forth.m_20148_(), back.m_20148_()};
    }

    /** The quaternion turning unit {@code a} onto unit {@code b} (antiparallel-safe). */
    private static DQuaternion turn(Vec3 a, Vec3 b) {
        // Within 0.9999 of each other, the vectors need no turn.
        if (a.m_82526_(b) > 0.9999) return DQuaternion.identity;
        // Antiparallel vectors have no single rotation axis, so one is chosen by hand.
        if (a.m_82526_(b) < -0.9999) {
            // 180° about any axis perpendicular to a
            var perp = Math.abs(a.f_82480_) < 0.9 ? new Vec3(0, 1, 0)
                    : new Vec3(1, 0, 0);
            return DQuaternion.rotationByDegrees(
                    a.m_82537_(perp).m_82541_(), 180);
        }
        return DQuaternion.getRotationBetween(a, b);
    }

    /** Remove the portal with this id; true if it was found. */
    @Override
    public boolean close(ServerLevel level, UUID id) {
        // Only this level is searched; a portal in another level returns false.
        Entity e = level.m_8791_(id);
        if (e instanceof Portal p) {
            p.m_146870_();
            return true;
        }
        return false;
    }
}
