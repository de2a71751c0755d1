package co.elberio.PathCraft.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ClientControl;
import org.junit.jupiter.api.Test;

/** J46: the HUD as one player's client draws it: the commoner prompt, no HUD over a screen, the party frames. */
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
            assertTrue(hud().contains("Press C to create your character"));
            ClientControl.pressKey("character");
            assertTrue(Minecraft.m_91087_().f_91080_ != null && hud().isEmpty(), "no HUD over a screen");
            ClientControl.keyPress(256); // escape

            Game.as(viewer, "pathcraft character HudViewer build human fighter 2");
            Game.as(mate, "pathcraft party invite HudViewer");
            Game.as(viewer, "pathcraft party accept");
            String framed = hud();
            assertTrue(framed.contains("Level 2") && framed.contains("HudMate - Cleric 3"), framed);
            Game.as(viewer, "pathcraft party leave");
            assertFalse(hud().contains("HudMate"), "leaving clears the frames");
        });
        Game.as(mate, "pathcraft party disband");
    }
}
