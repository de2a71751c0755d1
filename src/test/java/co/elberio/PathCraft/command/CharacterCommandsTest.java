/*
 * Drives the character subcommands against each player by that player's own name. It then checks
 * the printed replies and the sheet read back through CharacterEvents and PathCraftAttributes. One
 * test walks through build, XP, level taking, class change, rest, reset and setlevel in order,
 * since each step depends on the state the last one left. The others cover quoted full ids and the
 * refusals that must leave the character unchanged. An after-each hook removes every player whose
 * name starts with "Admin".
 */
package co.elberio.PathCraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.attribute.PathCraftAttributes;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.spell.CastService;
import net.minecraft.server.level.ServerPlayer;

/** /pathcraft character <targets> ... as an operator. */
class CharacterCommandsTest {

    @AfterEach
    void leave() {
        var server = Game.session().server;
        // The player list is copied first because leavePlayer changes the list that is being
        // walked.
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Admin")) server.leavePlayer(q);
        }
    }

    private static String run(ServerPlayer p, String args) {
        // The player's own name goes in as the target, so each command acts on p alone and replies
        // "for 1 player(s)".
        return Game.text(Game.as(p, "pathcraft character " + p.m_36316_().getName() + " " + args));
    }

    @Test
    void buildLevelAndResetThroughTheCommands() {
        ServerPlayer p = Game.newPlayer("AdminBuild");
        assertTrue(run(p, "build human fighter 3").contains("Built a level 3 human fighter for 1 player(s)"));
        assertTrue(run(p, "info").contains("Human Fighter 3; pathcraft:character_level = 3"));
        assertTrue(run(p, "show").contains("feats      power_attack"));
        // With autolevel off, XP only marks levels as waiting, which is what the two following
        // checks read.
        run(p, "autolevel false");
        String xp = run(p, "addxp 5000");
        assertTrue(xp.contains("Level 5 is waiting to be taken"), xp);
        // The 5000 XP left level 5 waiting from level 3, so taking levels takes 2, from 3 to 5.
        assertTrue(run(p, "takelevels").contains("Took 2 level(s)"));
        // The next level then goes to rogue, so after 6000 more XP the sheet reads Fighter 5 /
        // Rogue 1, character level 6.
        run(p, "nextclass rogue");
        run(p, "addxp 6000");
        run(p, "takelevels");
        String info = run(p, "info");
        assertTrue(info.contains("Human Fighter 5 / Rogue 1; pathcraft:character_level = 6"), info);
        // Three uses are marked in a pool so that rest has something to restore; the check is that
        // poolUsed is 0 afterwards.
        CharacterEvents.of(p).usePool("test_pool", 3, 2);
        run(p, "rest");
        assertEquals(0, CharacterEvents.of(p).poolUsed("test_pool"));
        // setlevel is refused while a sheet exists, so reset has to come first.
        assertTrue(run(p, "setlevel 4").contains("has a character; use 'reset' first"));
        assertTrue(run(p, "reset").contains("Removed the character of 1 player(s)"));
        assertTrue(run(p, "info").contains("no character (a level-1 Commoner)"));
        assertTrue(run(p, "setlevel 4").contains("Set 1 player(s) to level 4"));
        assertTrue(run(p, "info").contains("level 4 (set by command, no sheet)"));
        // After a command-set level with no sheet, the level is still mirrored into the attribute
        // as 4.
        assertEquals(4, PathCraftAttributes.mirroredCharacterLevel(p));
        // setlevel 0 clears the set level, which leaves no character at all.
        run(p, "setlevel 0");
        assertFalse(CharacterEvents.of(p).hasCharacter());
    }

    @Test
    void fullIdsAndMetamagicRefsAreTypedQuoted() {
        ServerPlayer p = Game.newPlayer("AdminQuoted");
        assertTrue(run(p, "build \"pathcraft:human\" \"pathcraft:sorcerer\" 7").contains("Built a level 7"));
        // The metamagic ref is quoted because of the "|"; an empty reply together with casting()
        // being true means the cast started with no error.
        assertEquals("", Game.text(Game.as(p, "pathcraft cast \"magic_missile|empower\"")));
        assertTrue(CastService.casting(p));
    }

    @Test
    void refusalsLeaveTheCharacterAlone() {
        ServerPlayer p = Game.newPlayer("AdminRefuse");
        assertTrue(run(p, "addxp 100").contains("has no character, so earns no XP"));
        assertTrue(run(p, "rest").contains("has no character to rest"));
        assertTrue(run(p, "build human nosuchclass 2").contains("AdminRefuse: "));
        assertFalse(CharacterEvents.of(p).hasSheet());
        assertTrue(run(p, "nextclass nosuchclass").contains("There is no class pathcraft:nosuchclass"));
        assertEquals(null, CharacterEvents.of(p).nextClass());
        // The cap is saved and put back in finally, so other tests see the original config even if
        // an assertion here fails.
        int cap = PathCraftConfig.LEVEL_CAP.get();
        PathCraftConfig.LEVEL_CAP.set(10);
        try {
            assertTrue(run(p, "setlevel 12").contains("The level cap is 10 (progression.levelCap)"));
            assertTrue(run(p, "build human fighter 12").contains("the level cap is 10"));
            // A build over the cap is refused as a whole, leaving no character rather than one
            // clamped to 10.
            assertFalse(CharacterEvents.of(p).hasCharacter());
        } finally {
            PathCraftConfig.LEVEL_CAP.set(cap);
        }
    }
}
