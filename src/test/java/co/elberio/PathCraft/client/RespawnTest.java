/*
 * Plays one death and respawn from the client's side. It builds a level 3 gnome fighter and runs
 * the checks inside AsClient.run. It kills the player with one large hit, clicks Respawn on the
 * printed death screen, and then looks up the new server player under the dying player's m_20148_.
 * The new player must be a different object that the client now plays, with no screen open. It
 * must keep the sheet, have full health, be told of its soul marker, and have the same m_20206_ as
 * before on both server and client.
 */
package co.elberio.PathCraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ClientControl;
import org.junit.jupiter.api.Test;

/**
 * A death opens the death screen; Respawn makes a new player from the old one, which keeps its sheet,
 * is healed, is told of its soul marker and is the one the client plays, in the sheet's small body on both sides.
 */
class RespawnTest {

    @Test
    void respawnKeepsTheSheetAndTheBody() {
        ServerPlayer dying = Game.newPlayer("Respawner");
        Game.as(dying, "pathcraft character Respawner build gnome fighter 3");
        Minecraft mc = Minecraft.m_91087_();
        // A lambda can only capture effectively final locals, so this one-slot array carries the
        // new player out of the client block; the cleanup on the last line needs it after the
        // block ends.
        ServerPlayer[] fresh = new ServerPlayer[1];
        AsClient.run(dying, () -> {
            // The first comparison of client and server values comes only after a tick, so the
            // client has had a server tick to follow the gnome build.
            Game.session().tick(1);
            assertEquals(dying.m_20206_(), mc.f_91074_.m_20206_(), 1e-6, "the client's body is the server's");
            assertTrue(dying.m_20206_() < 1.0F, "a gnome's body");
            // A hit of 1000 is far beyond what a level 3 fighter can survive, so the next tick
            // must show the death screen rather than a wounded player.
            dying.m_6469_(dying.m_269291_().m_269264_(), 1000f);
            Game.session().tick(1);
            assertEquals("== You Died! ==", ClientControl.printScreen().get(0));
            assertTrue(ClientControl.click("Respawn"));
            Game.session().tick(1);
            // The lookup is by the old player's m_20148_, so it finds whatever the server holds
            // under that key now; assertNotSame then proves that respawn made a new object and did
            // not revive the old one.
            fresh[0] = Game.session().server.m_6846_().m_11259_(dying.m_20148_());
            assertNotSame(dying, fresh[0]);
            assertSame(fresh[0], mc.m_91403_().serverPlayer());
            assertEquals(null, mc.f_91080_);
            assertEquals(3, CharacterEvents.of(fresh[0]).characterLevel());
            assertEquals(fresh[0].m_21233_(), fresh[0].m_21223_(), 1e-4);
            assertTrue(Game.text(fresh[0].chat.stream().map(c -> c.getString()).toList()).contains("Your soul marker"));
            assertEquals(dying.m_20206_(), fresh[0].m_20206_(), 1e-6);
            assertEquals(fresh[0].m_20206_(), mc.f_91074_.m_20206_(), 1e-6);
        });
        // It is fresh[0] that leaves, not dying, since after respawn only the new object is the
        // one the server holds.
        Game.session().server.leavePlayer(fresh[0]);
    }
}
