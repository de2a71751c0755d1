/*
 * Checks the HUD drawn by one player's client. It shows the create prompt for a player with no
 * character, is hidden while a screen is open, shows party frames while grouped, and labels a
 * locked block under the crosshair. hud() waits 21 ticks before each render so server changes
 * reach the client. Players and blocks made here are removed or left after each test, and the
 * party is disbanded.
 */
package co.elberio.PathCraft.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.world.Locks;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.client.ClientControl;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * The HUD as one player's client draws it: the commoner prompt, no HUD over a screen, the party frames, the
 * lock on the block under the crosshair.
 */
class HudTest {

    private static String hud() {
        Game.session().tick(21); // the character and the roster reach the client within a second
        return String.join("\n", ClientControl.renderHud());
    }

    @Test
    void hudShowsSheetAndPartyFrames() {
        ServerPlayer viewer = Game.newPlayer("HudViewer");
        ServerPlayer mate = Game.newPlayer("HudMate");
        Game.as(mate, "pathcraft character HudMate build human cleric 3");
        AsClient.run(viewer, () -> {
            // With no sheet, the HUD shows only the create prompt.
            assertTrue(hud().contains("Press C to create your character"));
            ClientControl.pressKey("character");
            // Opening the character screen must leave the HUD empty.
            assertTrue(Minecraft.m_91087_().f_91080_ != null && hud().isEmpty(), "no HUD over a screen");
            ClientControl.keyPress(256); // escape

            Game.as(viewer, "pathcraft character HudViewer build human fighter 2");
            Game.as(mate, "pathcraft party invite HudViewer");
            Game.as(viewer, "pathcraft party accept");
            String framed = hud();
            // Once in the party, the HUD shows the viewer's own level and a frame with the mate's
            // name, class and level.
            assertTrue(framed.contains("Level 2") && framed.contains("HudMate - Cleric 3"), framed);
            Game.as(viewer, "pathcraft party leave");
            assertFalse(hud().contains("HudMate"), "leaving clears the frames");
        });
        // Disbanding after the client is handed back leaves no party behind for other tests.
        Game.as(mate, "pathcraft party disband");
    }

    @Test
    void theLockLabelFollowsTheLook() {
        ServerLevel level = (ServerLevel) Game.player().m_9236_();
        // The chest sits at x 15000, away from the spots other tests build on. It is given a loot
        // table and seed and locked at DC 15.
        BlockPos chest = new BlockPos(15000, 64, 0);
        level.m_46597_(chest, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("chest")).m_49966_());
        ((RandomizableContainerBlockEntity) level.m_7702_(chest)).m_59626_(
                new ResourceLocation("minecraft", "chests/jungle_temple_dispenser"), 42L);
        Locks.lock(level, chest, 15);
        ServerPlayer looker = Game.newPlayer("HudLooker");
        Game.as(looker, "pathcraft character HudLooker build human rogue 3");
        looker.m_7678_(15000.5, 64, 2.5, 180.0F, 30.0F); // facing north, down at the chest
        AsClient.run(looker, () -> {
            // The label shows the lock and its DC only while the crosshair rests on the chest.
            assertTrue(hud().contains("lock, DC 15"), hud());
            // The -30 value turns the look off the chest, and the label must then disappear.
            looker.m_146926_(-30.0F);
            assertFalse(hud().contains("lock, DC"), "looking away");
        });
        // Removes the player and the chest so no locked block remains in the shared world.
        Game.session().server.leavePlayer(looker);
        level.m_7471_(chest, false);
    }
}
