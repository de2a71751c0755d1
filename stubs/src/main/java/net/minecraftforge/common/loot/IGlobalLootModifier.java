// Stand-in for Minecraft Forge 47 (1.20.1): IGlobalLootModifier, declared as the mod calls it.
package net.minecraftforge.common.loot;

public interface IGlobalLootModifier {
}
