// Stand-in for Minecraft 1.20.1: FlyingMoveControl, declared as the mod calls it.
package net.minecraft.world.entity.ai.control;

public class FlyingMoveControl extends MoveControl {
}
