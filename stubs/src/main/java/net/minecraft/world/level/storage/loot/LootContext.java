// Stand-in for Minecraft 1.20.1: LootContext, declared as the mod calls it.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
