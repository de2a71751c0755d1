// Stand-in for the Immersive Portals mod API: PortalAPI, declared as the mod calls it.
package qouteall.imm_ptl.core.api;

public class PortalAPI {
}
