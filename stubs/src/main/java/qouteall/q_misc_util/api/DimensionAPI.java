// Stand-in for the Immersive Portals mod API: DimensionAPI, declared as the mod calls it.
package qouteall.q_misc_util.api;

public class DimensionAPI {
}
