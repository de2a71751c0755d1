/*
 * Checks two sorcerer rules through the shared test helpers: spells are cast from a level's open
 * slots rather than prepared, and a bloodline power takes hold only once the class level reaches
 * its threshold. Each test builds casters with CastTest.caster at their own x, so their spells and
 * effects stay apart. It then advances the session clock before reading state.
 */
package co.elberio.PathCraft.sorcerer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** A sorcerer casts known spells from open slots, and the bloodline's powers come at their class level. */
class SorcererTest {

    @Test
    void sorcererCastsAnyKnownSpellFromAnOpenSlotAndPreparesNothing() {
        ServerPlayer p = CastTest.caster("Sorcerer", 15000, "human sorcerer 1");
        assertTrue(Game.text(Game.as(p, "pathcraft prepare add shield")).contains("a sorcerer prepares nothing"));
        // The wait lets the build settle before the cast, and the 25 ticks after the cast give it
        // time to resolve.
        Game.session().tick(20);
        Game.as(p, "pathcraft cast shield");
        Game.session().tick(25);
        assertTrue(BuffService.running(p).contains("pathcraft:shield"));
        String spells = Game.text(Game.as(p, "pathcraft spells"));
        // A level-1 sorcerer shows 4 slots at level 1. Spending one leaves 3, and the spent slot
        // is listed as open_slot*, the same starred form a spent prepared slot takes.
        assertTrue(spells.contains("level 1 (3 of 4 left): open_slot*"), spells);
    }

    @Test
    void draconicFireImmunityArrivesAtNinthLevel() {
        ServerPlayer eighth = CastTest.caster("YoungDragon", 15100, "human sorcerer 8");
        ServerPlayer ninth = CastTest.caster("OldDragon", 15200, "human sorcerer 9");
        // Both casters get the same 20 ticks, so the class level (8 against 9) is the only
        // difference the two assertions see.
        Game.session().tick(20);
        assertFalse(eighth.m_21023_(MobEffects.f_19607_));
        assertTrue(ninth.m_21023_(MobEffects.f_19607_), "fire immunity keeps fire resistance on");
    }
}
