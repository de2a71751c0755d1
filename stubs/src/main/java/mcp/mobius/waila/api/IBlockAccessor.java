// Stand-in for WTHIT 8 API: IBlockAccessor, the block looked at.
package mcp.mobius.waila.api;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only the player and block state here; WTHIT's accessor also gives the world, position and block
 * entity.
 */
public interface IBlockAccessor {
    Player getPlayer();

    BlockState getBlockState();
}
