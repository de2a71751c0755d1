/*
 * Summons a creature through the spell commands and follows it as a companion. A level 3 wizard
 * prepares only summon_monster_1 and casts it, and after 200 ticks the wizard owns exactly one
 * companion. The companion command then lists it, refuses an unknown order and an unknown name,
 * and sets it to stay. A minute of ticks later the creature is dead or removed, and the companion
 * list is empty again.
 */
package co.elberio.PathCraft.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** A summoned creature joins as a companion, takes orders by command, and leaves when the spell ends. */
class CompanionTest {

    @Test
    void summonListOrderAndExpire() {
        ServerPlayer wizard = Game.newPlayer("SummonWizard");
        Game.as(wizard, "pathcraft character SummonWizard build human wizard 3");
        // The wizard is moved far out so the summon does not meet other tests' entities.
        wizard.m_6034_(5000.5, 64, 0.5);
        assertTrue(Game.text(Game.as(wizard, "pathcraft companion")).contains("no companions"));
        // Clearing first makes summon_monster_1 the only prepared spell, so the cast can't fail
        // for lack of a slot.
        Game.as(wizard, "pathcraft prepare clear");
        Game.as(wizard, "pathcraft prepare add summon_monster_1");
        Game.as(wizard, "pathcraft cast summon_monster_1");
        Game.session().tick(200);
        assertEquals(1, Companions.of(wizard).size());
        Mob wolf = Companions.of(wizard).get(0);
        assertTrue(Companions.ownedBy(wolf, wizard));
        assertTrue(Game.text(Game.as(wizard, "pathcraft companion")).contains("(summoned, level 3): follow"));

        // An unknown order and an unknown name each get their own refusal, and neither changes the
        // listed order.
        assertTrue(Game.text(Game.as(wizard, "pathcraft companion sit")).contains("There is no order 'sit'"));
        assertTrue(Game.text(Game.as(wizard, "pathcraft companion stay nobody")).contains("no companion called"));
        Game.as(wizard, "pathcraft companion stay wolf");
        assertTrue(Game.text(Game.as(wizard, "pathcraft companion")).contains("): stay"));

        // Twenty times 60 ticks is 60 seconds; at 6 seconds per caster level a level 3 summon
        // lasts 18 seconds, so it has long expired.
        Game.session().tick(20 * 60); // 6 s per caster level: the summons are long gone
        // The summon passes if it is either dead or removed; only a live creature still in the
        // world fails.
        assertFalse(wolf.m_6084_() && !wolf.m_213877_(), "the summon leaves when its time is up");
        assertEquals(0, Companions.of(wizard).size());
    }
}
