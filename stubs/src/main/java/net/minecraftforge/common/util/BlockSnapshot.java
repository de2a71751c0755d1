// Stand-in for Minecraft Forge 47 (1.20.1): BlockSnapshot, declared as the mod calls it.
package net.minecraftforge.common.util;

public class BlockSnapshot {
}
