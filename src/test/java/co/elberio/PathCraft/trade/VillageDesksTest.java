/*
 * Tests that a desk block is placed beside a bell that lies in a village when its chunk loads, and
 * not beside a bell outside one. A plains village structure is registered over a box of the world.
 * Bells with stone floors are then set inside and outside that box. Ticks let the chunk-load
 * handling run before desks are counted around each bell.
 */
package co.elberio.PathCraft.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import co.elberio.PathCraft.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

/** A village's bell gets a scriptorium desk beside it when its chunk loads; a bell outside a village none. */
class VillageDesksTest {

    /** What world generation leaves: a floor and a bell, in a chunk not loaded before. */
    private static BlockPos bellAt(ServerLevel level, int x) {
        BlockPos bell = new BlockPos(x, 64, 9000);
        // A 9 × 9 stone floor one block under the bell, reaching 4 blocks each way.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) level.m_46597_(bell.m_7918_(dx, -1, dz), Blocks.STONE.m_49966_());
        level.m_46597_(bell, Blocks.BELL.m_49966_());
        return bell;
    }

    private static int desksNear(ServerLevel level, BlockPos bell) {
        int n = 0;
        // Scans 9 × 9 columns at the bell's height and one above, a box that holds any desk set
        // beside the bell.
        for (BlockPos pos : BlockPos.m_121940_(bell.m_7918_(-4, 0, -4), bell.m_7918_(4, 1, 4))) {
            if (level.m_8055_(pos).m_60713_(PathCraftTrades.DESK_BLOCK.get())) n++;
        }
        return n;
    }

    @Test
    void aVillageBellGetsADesk() {
        ServerLevel level = Game.player().m_284548_();
        // Registers village_plains over x and z 8960 to 9040, so the bell at x 9000 is inside and
        // the one at 9200 is outside.
        level.m_215010_().placeStructure(Game.session().server.m_206579_().m_175515_(Registries.f_256944_)
                .m_7745_(new ResourceLocation("village_plains")), new BoundingBox(8960, 50, 8960, 9040, 90, 9040));
        BlockPos village = bellAt(level, 9000);
        BlockPos wild = bellAt(level, 9200);
        Game.session().tick(40);
        // Exactly one desk is placed, so a bell is not given a second.
        assertEquals(1, desksNear(level, village));
        assertEquals(0, desksNear(level, wild), "no village there");
    }
}
