/*
 * Lays ten ore blocks in a row, has the player break the first with a held tool, and counts what
 * is left. Standing, a single block goes (9 left). Sneaking as the level 20 barbarian, the vein
 * goes up to eight blocks (2 left). A player with no character build loses a single block even
 * while sneaking.
 */
package co.elberio.PathCraft.skills;

import static org.junit.jupiter.api.Assertions.assertEquals;

import co.elberio.PathCraft.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Mining 15 ranks unlock Vein Follower: a sneaking miner takes the connected ore, up to the cap. */
class VeinFollowerTest {

    /** Lays ten iron ore in a row, mines the first, returns how many are left. */
    private static int mineVein(ServerPlayer miner, boolean sneaking, int z) {
        ServerLevel level = (ServerLevel) miner.m_9236_();
        for (int i = 0; i < 10; i++) level.m_46597_(new BlockPos(12000 + i, 64, z), Blocks.f_49996_.m_49966_());
        miner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        miner.m_20260_(sneaking);
        // The break is made while sneaking is set, and the flag is cleared right after so each
        // call starts standing.
        miner.f_8941_.m_9280_(new BlockPos(12000, 64, z));
        miner.m_20260_(false);
        int left = 0;
        // Counts the blocks still ore; with a cap of eight, the ten-block row leaves 10 - 8 = 2.
        for (int i = 0; i < 10; i++) if (level.m_8055_(new BlockPos(12000 + i, 64, z)).m_60713_(Blocks.f_49996_)) left++;
        return left;
    }

    @Test
    void sneakingMinerTakesTheVeinUpToTheCap() {
        ServerPlayer miner = Game.newPlayer("VeinMiner");
        Game.as(miner, "pathcraft character VeinMiner build human barbarian 20");
        miner.m_6034_(12000.5, 65, 2.5);
        // Each call uses its own z row (0, 4, 8), so ore left from one row never joins the next
        // vein.
        assertEquals(9, mineVein(miner, false, 0), "standing: one block");
        assertEquals(2, mineVein(miner, true, 4), "sneaking: the vein, eight blocks at most");
        ServerPlayer novice = Game.newPlayer("VeinNovice");
        novice.m_6034_(12000.5, 65, 10.5);
        assertEquals(9, mineVein(novice, true, 8), "no Mining ranks: one block");
    }
}
