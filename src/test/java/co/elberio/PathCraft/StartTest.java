/*
 * Drives the shared game session through Game. The first test waits 25 ticks and reads what a new
 * player was shown, then asks for character info. The second builds a level 3 gnome fighter, has
 * the player leave, joins a new player under the same name and reads the build back.
 */
package co.elberio.PathCraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * The mod loads in the host, a player joins, the creation screen offers itself, commands answer; a
 * character is saved with its player and is there again when the player comes back.
 */
class StartTest {

    @Test
    void firstLoginOffersCreationAndCommandsAnswer() {
        String shown = Game.text(Game.run("wait 25"));
        assertTrue(shown.contains("Create Your Character"), shown);
        String info = Game.text(Game.run("/pathcraft character @s info"));
        assertTrue(info.contains("no character"), info);
    }

    @Test
    void aCharacterIsThereAgainAfterLeaving() {
        ServerPlayer p = Game.newPlayer("Returner");
        Game.as(p, "pathcraft character Returner build gnome fighter 3");
        Game.session().server.leavePlayer(p);
        // This is a different player object with the same name, so "Gnome Fighter 3" can only come
        // from what was saved for that name.
        ServerPlayer back = Game.newPlayer("Returner");
        String info = Game.text(Game.as(back, "pathcraft character @s info"));
        Game.session().server.leavePlayer(back);
        assertTrue(info.contains("Gnome Fighter 3"), info);
    }
}
