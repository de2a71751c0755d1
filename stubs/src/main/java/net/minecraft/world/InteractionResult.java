// Stand-in for Minecraft 1.20.1: InteractionResult, declared as the mod calls it.
package net.minecraft.world;

public enum InteractionResult {
    ;
}
