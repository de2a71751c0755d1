// Stand-in for Minecraft 1.20.1: FireBlock, fire and soul fire.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FireBlock extends BaseFireBlock {
    /**
     * No age or side properties are added here, unlike vanilla fire.
     */
    public FireBlock(BlockBehaviour.Properties properties) { super(properties); }
}
