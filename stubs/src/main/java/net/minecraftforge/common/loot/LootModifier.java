// Stand-in for Minecraft Forge 47 (1.20.1): LootModifier, declared as the mod calls it.
package net.minecraftforge.common.loot;

public abstract class LootModifier implements IGlobalLootModifier {
}
