/*
 * Builds a pocket room around a cell origin o. It first fills the 4×4×4 cube from o−1 to o+2 with
 * astral blocks, then overwrites the inner 2×2×2 from o to o+1 with Blocks.f_50016_, leaving a
 * shell one block thick.
 */
package co.elberio.PathCraft.astral;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class AstralBuild {
    public static void pocket(ServerLevel astral, BlockPos o) {
        shell(astral, o.m_7918_(-1, -1, -1), o.m_7918_(2, 2, 2), o, o.m_7918_(1, 1, 1));
    }

    /**
     * Centre of the room's top face: o = (1024, 64, 1024) gives (1025.0, 66.0, 1025.0).
     */
    public static Vec3 pocketDoor(BlockPos o) {
        return new Vec3(o.m_123341_() + 1.0, o.m_123342_() + 2.0, o.m_123343_() + 1.0);
    }

    private static void shell(ServerLevel level, BlockPos from, BlockPos to,
                              BlockPos roomFrom, BlockPos roomTo) {
        fill(level, from, to, AstralBlocks.ASTRAL_BLOCK.get().m_49966_());
        fill(level, roomFrom, roomTo, Blocks.f_50016_.m_49966_());
    }

    private static void fill(ServerLevel level, BlockPos a, BlockPos b, BlockState state) {
        for (var p : BlockPos.m_121940_(a, b)) {
            level.m_7731_(p, state, 2);
        }
    }

    private AstralBuild() {
    }
}
