/*
 * Tests the preparation loadout through commands alone. prepare add, clear and auto change the
 * loadout, and /pathcraft spells shows it back as one row per spell level. The second test walks
 * the refusals in turn: no caster class, an unknown spell, a spell the class doesn't know, more
 * copies than slots, and preparing after a slot was spent, until a rest opens preparation again.
 */
package co.elberio.PathCraft.spell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Preparing spells through /pathcraft prepare and reading them back with /pathcraft spells. */
class PrepareTest {

    @Test
    void addClearAndAutoShapeTheLoadoutTheSpellsListShows() {
        ServerPlayer p = Game.newPlayer("Preparer");
        Game.as(p, "pathcraft character @s build human wizard 5");
        assertTrue(Game.text(Game.as(p, "pathcraft prepare clear")).contains("Your loadout is empty"));
        assertTrue(Game.text(Game.as(p, "pathcraft prepare add magic_missile 2")).contains("Prepared 2 x magic_missile"));
        String level1 = Game.as(p, "pathcraft spells").stream().filter(l -> l.contains("level 1 (")).findFirst().orElseThrow();
        // Counts copies the same way as CastTest: the pieces from split with -1, minus one, so two
        // copies give 2.
        assertTrue(level1.split("magic_missile", -1).length - 1 == 2, level1);
        // auto builds the loadout itself, one per caster class, which here is wizard alone.
        // Afterwards the spells list still offers preparation.
        assertTrue(Game.text(Game.as(p, "pathcraft prepare auto")).contains("Prepared 1 class loadout(s)"));
        assertTrue(Game.text(Game.as(p, "pathcraft spells")).contains("You may prepare spells"));
    }

    @Test
    void refusesUnknownUnbookedOverfullNonCastersAndAfterCasting() {
        ServerPlayer p = Game.newPlayer("BadPreparer");
        // Moved to its own x on the shared Z row, apart from the other tests' players.
        p.m_6021_(-900.5, 64, CastTest.Z);
        // This is checked before the build, while the player has no caster class.
        assertTrue(Game.text(Game.as(p, "pathcraft spells")).contains("You don't cast spells"));
        Game.as(p, "pathcraft character @s build human wizard 1");
        Game.as(p, "pathcraft prepare clear");
        assertTrue(Game.text(Game.as(p, "pathcraft prepare add no_such_spell")).contains("Unknown spell"));
        assertTrue(Game.text(Game.as(p, "pathcraft prepare add cure_light_wounds")).contains("You don't know that spell"));
        String overfull = Game.text(Game.as(p, "pathcraft prepare add magic_missile 9"));
        // Nine copies against 2 level-1 slots are refused with both numbers in the reply.
        assertTrue(overfull.contains("level 1: 9 prepared, 2 slots"), overfull);
        // A slot spent ends preparing until the next rest.
        Game.as(p, "pathcraft prepare add mage_armor");
        Game.as(p, "pathcraft cast mage_armor");
        Game.session().tick(25);
        // Once mage_armor has resolved and spent its slot, clear is refused until after a long
        // rest. The rest opens preparation again.
        assertTrue(Game.text(Game.as(p, "pathcraft prepare clear")).contains("after your next long rest"));
        Game.as(p, "pathcraft character @s rest");
        assertTrue(Game.text(Game.as(p, "pathcraft prepare clear")).contains("Your loadout is empty"));
    }
}
