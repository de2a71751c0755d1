// Stand-in for Minecraft 1.20.1: LootTable, declared as the mod calls it.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
