// Stand-in for the Immersive Portals mod API: Portal, declared as the mod calls it.
package qouteall.imm_ptl.core.portal;

public class Portal extends net.minecraft.world.entity.Entity {
}
