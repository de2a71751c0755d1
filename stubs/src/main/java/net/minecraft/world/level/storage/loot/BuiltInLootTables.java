// Stand-in for Minecraft 1.20.1: BuiltInLootTables, ids of vanilla loot tables.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceLocation f_78720_ = new ResourceLocation("minecraft", "gameplay/fishing");
    public static final ResourceLocation f_78738_ = new ResourceLocation("minecraft", "gameplay/piglin_bartering");
}
