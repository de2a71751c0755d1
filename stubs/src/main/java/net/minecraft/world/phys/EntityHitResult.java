// Stand-in for Minecraft 1.20.1: EntityHitResult, declared as the mod calls it.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
