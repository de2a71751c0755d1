/*
 * Checks that a mob's targeting waits on StealthEvents' detection meter for that rogue and mob
 * pair. A crouched level 5 rogue with a zombie four blocks off refuses the target, and over two
 * 40-tick waits the meter rises while staying below 1. Standing up lets the target take at once,
 * and after 8 ticks the meter reads 1. The zombie is discarded at the end.
 */
package co.elberio.PathCraft.skills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** A sneaking player is not taken as a target until the mob's detection meter fills; standing up ends it. */
class StealthTest {

    @Test
    void crouchingHoldsOffTargetingWhileTheMeterFills() {
        ServerPlayer rogue = Game.newPlayer("StealthRogue");
        Game.as(rogue, "pathcraft character StealthRogue build human rogue 5");
        // Moves the rogue 300 blocks along x from where it started.
        rogue.m_6034_(rogue.m_20185_() + 300, rogue.m_20186_(), rogue.m_20189_());
        Zombie zombie = EntityType.f_20501_.m_20615_(rogue.m_9236_());
        zombie.m_6034_(rogue.m_20185_(), rogue.m_20186_(), rogue.m_20189_() + 4);
        rogue.m_9236_().m_7967_(zombie);

        rogue.m_20260_(true);
        zombie.m_6710_(rogue);
        assertNull(zombie.m_5448_(), "undetected: the target is refused");
        Game.session().tick(40);
        float meter = StealthEvents.meter(rogue, zombie);
        // Strictly between 0 and 1: the meter is filling, but the mob has not yet detected the
        // rogue.
        assertTrue(meter > 0F && meter < 1F, "a crouched player in view fills the meter slowly: " + meter);
        Game.session().tick(40);
        assertTrue(StealthEvents.meter(rogue, zombie) > meter);

        rogue.m_20260_(false);
        zombie.m_6710_(rogue);
        // The same call refused while crouched now takes the rogue as its target.
        assertEquals(rogue, zombie.m_5448_(), "a standing player is seen at once");
        Game.session().tick(8);
        assertEquals(1F, StealthEvents.meter(rogue, zombie), "a mob on the player reads as fully detected");
        zombie.m_146870_();
    }
}
