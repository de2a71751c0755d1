// Stand-in for Minecraft 1.20.1: BlockHitResult, declared as the mod calls it.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
