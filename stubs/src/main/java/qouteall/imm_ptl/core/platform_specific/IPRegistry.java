// Stand-in for the Immersive Portals mod API: IPRegistry, declared as the mod calls it.
package qouteall.imm_ptl.core.platform_specific;

public class IPRegistry {
}
