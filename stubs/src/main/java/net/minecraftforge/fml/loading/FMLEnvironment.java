// Stand-in for Minecraft Forge 47 (1.20.1): FMLEnvironment, the physical side this game runs as (set by ModLoader.load).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Not final here, unlike Forge, so loading code can assign it.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
