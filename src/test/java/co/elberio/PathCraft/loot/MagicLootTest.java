/*
 * Checks a global loot modifier by filling a row of 30 chests for each loot table and counting
 * slots whose item is registered under the pathcraft namespace. The levelled table must yield at
 * least one such slot across its 30 chests, and the unlevelled table must yield none. Each table
 * gets its own z row so the two rows never overwrite each other's chests.
 */
package co.elberio.PathCraft.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The global loot modifier adds magic items to the chests of tables with a structure level, and only those. */
class MagicLootTest {

    /** Fills chests with this table, opens them, and counts the PathCraft items they hold. */
    private static int magicItems(String table, int z) {
        ServerLevel level = (ServerLevel) Game.player().m_9236_();
        int found = 0;
        // Thirty chests with different seeds spread the count over many rolls, so one empty roll
        // cannot fail the levelled case. Chests sit two blocks apart along x; for example, i = 3
        // goes to x 9006.
        for (int i = 0; i < 30; i++) {
            BlockPos pos = new BlockPos(9000 + 2 * i, 64, z);
            level.m_46597_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("chest")).m_49966_());
            RandomizableContainerBlockEntity chest = (RandomizableContainerBlockEntity) level.m_7702_(pos);
            chest.m_59626_(new ResourceLocation(table), (i + 1) * 0x9E3779B97F4A7C15L); // spread seeds, as worldgen gives
            chest.m_59640_(null);
            for (int slot = 0; slot < chest.m_6643_(); slot++) {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(chest.m_8020_(slot).m_41720_());
                // Counts slots, not items, so a stack of several pathcraft items adds one. Empty
                // slots are rejected first, so their registry id never counts.
                if (!chest.m_8020_(slot).m_41619_() && id != null && id.m_135827_().equals("pathcraft")) found++;
            }
        }
        return found;
    }

    @Test
    void structureChestsGainMagicLootOthersDoNot() {
        assertTrue(magicItems("minecraft:chests/jungle_temple_dispenser", 0) > 0, "a CR 4 table gains magic items");
        assertEquals(0, magicItems("minecraft:chests/unlevelled", 4), "a table with no level gains none");
    }
}
