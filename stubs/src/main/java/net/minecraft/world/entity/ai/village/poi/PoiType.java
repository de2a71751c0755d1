// Stand-in for Minecraft 1.20.1: PoiType, declared as the mod calls it.
package net.minecraft.world.entity.ai.village.poi;

public class PoiType {
}
