// Stand-in for Minecraft 1.20.1: Stats, the custom statistics' ids.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    /** FISH_CAUGHT */
    public static final ResourceLocation f_12939_ = new ResourceLocation("minecraft", "fish_caught");
}
