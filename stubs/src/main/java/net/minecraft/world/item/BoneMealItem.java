// Stand-in for Minecraft 1.20.1: BoneMealItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    /** Grows the plant at pos as bone meal does, using up one; false when it is no growable plant. */
    public static boolean m_40627_(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // No Forge BonemealEvent is fired here, unlike Forge, which lets handlers cancel or handle
        // the growth first.
        if (state.m_60734_() instanceof BonemealableBlock plant && plant.m_7370_(level, pos, state, level.f_46443_)) {
            if (level instanceof ServerLevel server) {
                if (plant.m_214167_(level, level.f_46441_, pos, state)) plant.m_214148_(server, level.f_46441_, pos, state);
                stack.m_41774_(1);
            }
            return true;
        }
        return false;
    }
}
