package co.elberio.PathCraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J1, J6: the mod loads in the host, a player joins, the creation screen offers itself, commands answer. */
class StartTest {

    @Test
    void firstLoginOffersCreationAndCommandsAnswer() {
        String shown = Game.text(Game.run("wait 25"));
        assertTrue(shown.contains("Create Your Character"), shown);
        String info = Game.text(Game.run("/pathcraft character @s info"));
        assertTrue(info.contains("no character"), info);
    }
}
