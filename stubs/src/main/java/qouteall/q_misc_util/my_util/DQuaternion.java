// Stand-in for Immersive Portals (q_misc_util): DQuaternion, a double-precision rotation.
package qouteall.q_misc_util.my_util;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import net.minecraft.world.phys.Vec3;

public class DQuaternion {
    public static final DQuaternion identity = new DQuaternion(0, 0, 0, 1);

    public final double x;
    public final double y;
    public final double z;
    public final double w;

    public DQuaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    private static DQuaternion of(Quaterniond q) {
        return new DQuaternion(q.x, q.y, q.z, q.w);
    }

    /** The rotation by an angle (degrees) about an axis. */
    public static DQuaternion rotationByDegrees(Vec3 axis, double degrees) {
        Vector3d a = new Vector3d(axis.f_82479_, axis.f_82480_, axis.f_82481_).normalize();
        return of(new Quaterniond().fromAxisAngleDeg(a.x, a.y, a.z, degrees));
    }

    /** The shortest rotation turning one direction onto another. */
    public static DQuaternion getRotationBetween(Vec3 from, Vec3 to) {
        return of(new Quaterniond().rotateTo(from.f_82479_, from.f_82480_, from.f_82481_,
                to.f_82479_, to.f_82480_, to.f_82481_));
    }

    public DQuaternion getConjugated() {
        return new DQuaternion(-x, -y, -z, w);
    }

    public Vec3 rotate(Vec3 v) {
        Vector3d r = new Quaterniond(x, y, z, w).transform(new Vector3d(v.f_82479_, v.f_82480_, v.f_82481_));
        return new Vec3(r.x, r.y, r.z);
    }

    @Override
    public String toString() {
        return "DQuaternion(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
