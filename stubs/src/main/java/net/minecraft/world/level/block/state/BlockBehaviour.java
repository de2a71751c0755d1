// Stand-in for Minecraft 1.20.1: BlockBehaviour, declared as the mod calls it.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public static class Properties {
    }
}
