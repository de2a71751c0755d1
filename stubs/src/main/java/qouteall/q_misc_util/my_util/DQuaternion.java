// Stand-in for the Immersive Portals mod API: DQuaternion, declared as the mod calls it.
package qouteall.q_misc_util.my_util;

public class DQuaternion {
}
