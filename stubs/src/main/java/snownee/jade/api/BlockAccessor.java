// Stand-in for Jade 11 API: BlockAccessor, the block looked at.
package snownee.jade.api;

import net.minecraft.world.level.block.state.BlockState;

public interface BlockAccessor extends Accessor<net.minecraft.world.phys.BlockHitResult> {
    BlockState getBlockState();
}
