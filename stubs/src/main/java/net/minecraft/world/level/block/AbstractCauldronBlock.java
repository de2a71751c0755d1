// Stand-in for Minecraft 1.20.1: AbstractCauldronBlock, a cauldron (empty or holding something).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public abstract class AbstractCauldronBlock extends Block {
    /**
     * Takes only properties, unlike vanilla, whose constructor also takes the cauldron interaction
     * map.
     */
    protected AbstractCauldronBlock(BlockBehaviour.Properties properties) { super(properties); }
}
