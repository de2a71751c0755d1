/*
 * Checks two rogue talents that react to damage. Defensive roll survives one killing blow a day.
 * Resiliency adds absorption once health falls below a quarter of the maximum and takes it back
 * after a minute. Players come from CastTest.caster at far-apart x positions, and hit() deals
 * generic damage that is not blocked by hurt immunity.
 */
package co.elberio.PathCraft.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The rogue talents that catch a fall - defensive roll against a killing blow, resiliency below a quarter. */
class RogueTest {

    /**
     * Deals the given amount through the generic damage source from the player's own damage
     * sources.
     */
    private static void hit(ServerPlayer p, float amount) {
        p.f_19802_ = 0; // no hurt immunity between the test's blows
        p.m_6469_(p.m_269291_().m_269264_(), amount);
    }

    @Test
    void defensiveRollTurnsOneKillingBlowADay() {
        // A level-14 rogue has the 7th talent, so a 500-point blow, which would kill, leaves
        // exactly 1 health and posts the chat line.
        ServerPlayer p = CastTest.caster("Roller", 17000, "human rogue 14"); // the 7th talent
        hit(p, 500);
        assertEquals(1.0F, p.m_21223_());
        assertEquals("Defensive roll!", p.chat.get(p.chat.size() - 1).getString());
        // The second killing blow on the same day goes through, because the roll has one use.
        hit(p, 500);
        assertFalse(p.m_6084_(), "the one use is spent");
    }

    @Test
    void resiliencyGrantsAbsorptionThatFadesAfterAMinute() {
        ServerPlayer p = CastTest.caster("Resilient", 17100, "human rogue 6"); // the 3rd talent
        hit(p, 1);
        assertEquals(0.0F, p.m_6103_(), "above a quarter of max health nothing happens");
        // Deals all but 2 of the current health, leaving 2, which is below a quarter of the
        // maximum and so triggers resiliency.
        hit(p, p.m_21223_() - 2);
        assertEquals(3.0F, p.m_6103_(), "0.5 per level at level 6");
        // 1180 ticks is 59 seconds, so the absorption is still there. After 30 more ticks, 1210 in
        // all, the 60 seconds have passed and it is gone.
        Game.session().tick(1180);
        assertEquals(3.0F, p.m_6103_());
        Game.session().tick(30);
        assertEquals(0.0F, p.m_6103_(), "taken back after 60 s");
    }
}
