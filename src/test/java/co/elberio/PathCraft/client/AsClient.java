/*
 * Lets a test drive the client as a different joined player. It saves the current screen and the
 * offerPending flag, leaves, joins as the given player and runs the body. It then always rejoins
 * as Game.player() and restores the saved state. The tests in this package that need a client wrap
 * their steps in run().
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterSync;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ClientControl;

/** Plays the client as another joined player for a while, then gives it back to the local player as it was. */
final class AsClient {

    private AsClient() {}

    /**
     * Clears offerPending during the body and restores the saved value afterwards, so the flag
     * seen by the local player is unchanged.
     */
    static void run(ServerPlayer player, Runnable body) {
        Game.session();
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        boolean offer = ClientHandlers.offerPending;
        ClientHandlers.offerPending = false;
        ClientControl.leave();
        ClientControl.join(player);
        try {
            body.run();
        } finally {
            ClientControl.leave();
            ClientControl.join(Game.player());
            CharacterSync.send(Game.player()); // what the login sync gave the local player's client copy
            ClientHandlers.offerPending = offer;
            mc.m_91152_(screen);
            // One tick lets the rejoin and the resent sync be processed before the next test.
            Game.session().tick(1);
        }
    }
}
