/*
 * Checks the two ways of resting: the once-a-day dawn rest that runs on the server tick, and the
 * long rest that can be taken at any time. Both are checked on a level-3 cleric that spent()
 * leaves worn out. Both rests must clear the channel pool use and every used prepared spell, and
 * must lower the toll from 2 stacks to 1. The dawn rest also records the day number, and a second
 * dawn rest on the same day changes nothing.
 */
package co.elberio.PathCraft.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.model.PreparedSpell;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The dawn rest (DawnEvents) and the long rest restore pools and prepared spells and wear a toll stack. */
class RestTest {

    /**
     * Removes the joined players whose names start with Rest, iterating over a copy because
     * leaving changes the player list.
     */
    @AfterEach
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Rest")) server.leavePlayer(q);
        }
    }

    /**
     * Builds a level-3 human cleric and marks every prepared spell used. It also turns preparation
     * off, spends from the channel pool and sets the toll to 2 stacks, so each rest has something
     * to restore. The assertions inside make sure there is something to undo.
     */
    private static PlayerCharacter spent(ServerPlayer p) {
        CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:cleric", 3);
        PlayerCharacter pc = CharacterEvents.of(p);
        assertFalse(pc.prepared().isEmpty());
        pc.setPrepared(pc.prepared().stream().map(s -> s.asUsed(true)).toList());
        pc.setMayPrepare(false);
        assertTrue(pc.usePool("pathcraft:channel", 3, 2));
        pc.setToll(2, 100000);
        return pc;
    }

    @Test
    void dawnRestsEveryoneOncePerDay() {
        ServerPlayer p = Game.newPlayer("RestDawn");
        PlayerCharacter pc = spent(p);
        ServerLevel overworld = Game.session().server.m_129783_();
        // Moves the overworld clock forward by one DAY_TICKS, so that the single tick that follows
        // crosses into a new day number and fires the dawn rest.
        overworld.m_8615_(overworld.m_46468_() + RestService.DAY_TICKS);
        Game.session().tick(1);
        assertEquals(0, pc.poolUsed("pathcraft:channel"));
        assertTrue(pc.prepared().stream().noneMatch(PreparedSpell::used));
        assertTrue(pc.mayPrepare());
        // The toll drops from 2 to 1, so a rest removes one stack rather than clearing them all.
        assertEquals(1, pc.tollStacks());
        assertEquals(RestService.dayNumber(Game.session().server), pc.lastRestDay());
        // A second dawn rest on the same day number returns ALREADY_RESTED and leaves the toll at
        // 1.
        assertEquals(RestService.Result.ALREADY_RESTED, RestService.dawn(p));
        assertEquals(1, pc.tollStacks());
    }

    @Test
    void aLongRestIsTakenEvenTheSameDay() {
        ServerPlayer p = Game.newPlayer("RestLong");
        PlayerCharacter pc = spent(p);
        // Marks today as already rested, to show that the long rest ignores the day check that
        // blocks the dawn rest.
        pc.setLastRestDay(RestService.dayNumber(Game.session().server));
        assertEquals(RestService.Result.RESTED, RestService.longRest(p));
        assertEquals(0, pc.poolUsed("pathcraft:channel"));
        assertTrue(pc.prepared().stream().noneMatch(PreparedSpell::used));
        assertEquals(1, pc.tollStacks());
        // A freshly joined player with no sheet gets NO_CHARACTER instead of a rest.
        assertEquals(RestService.Result.NO_CHARACTER, RestService.longRest(Game.newPlayer("RestNobody")));
    }
}
