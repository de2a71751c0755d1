package co.elberio.PathCraft.compat.immersive;

import net.minecraftforge.fml.ModList;

/**
 * PathCraft x Immersive Portals. When the mod is present it turns the astral
 * plane's portals on.
 */
public final class ImmersiveCompat {
    private ImmersiveCompat() {}

    /** Is Immersive Portals loaded? */
    public static boolean present() {
        // The mod id checked is that of the Immersive Portals core module.
        return ModList.get().isLoaded("imm_ptl_core");
    }

    /** Turn the portals on — call only when {@link #present()}. */
    public static void init() {
        // Immersive Portals classes are reached only through ImmersiveBootstrap, so they load only
        // when this runs.
        ImmersiveBootstrap.init();
    }
}
