// Stand-in for Immersive Portals 3 (1.20.1): IPRegistry, the portal entity type.
package qouteall.imm_ptl.core.platform_specific;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import qouteall.imm_ptl.core.portal.Portal;

public class IPRegistry {
    /**
     * Built on first get and never registered, unlike Immersive Portals, which registers its
     * portal type.
     */
    public static final Supplier<EntityType<Portal>> PORTAL = Suppliers.memoize(
            () -> EntityType.Builder.<Portal>m_20704_(Portal::new, MobCategory.MISC).m_20699_(1.0F, 1.0F)
                    .m_20712_("immersive_portals:portal"));
}
