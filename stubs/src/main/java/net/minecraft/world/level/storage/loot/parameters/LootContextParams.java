// Stand-in for Minecraft 1.20.1: LootContextParams, declared as the mod calls it.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
