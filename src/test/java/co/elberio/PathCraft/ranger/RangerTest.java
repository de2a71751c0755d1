/*
 * Builds a level 11 ranger and compares Favored.against for a creeper and a zombie, together with
 * the quarry power command, whose refusals appear on the player's actionBar. The creeper is no
 * favored enemy, so its bonus is NONE and quarry is refused. The zombie's flat and attack bonuses
 * are equal; once it is the quarry, its attack bonus grows by 2, its flat bonus stays, and the
 * strike is sure. A second quarry while one is held is refused.
 */
package co.elberio.PathCraft.ranger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Favored enemies by creature type, and the quarry marked with /pathcraft power quarry. */
class RangerTest {

    @Test
    void favoredEnemyBonusAndAQuarryOnlyAmongThem() {
        ServerPlayer p = CastTest.caster("Hunter", 14000, "human ranger 11");
        LivingEntity creeper = CastTest.creeperAt(p, 4);
        assertEquals(Favored.Bonus.NONE, Favored.against(p, creeper), "an aberration is no favored enemy here");
        // The command names no target; its refusal shows it took the creeper four blocks away.
        Game.as(p, "pathcraft power quarry");
        assertEquals("That is not a favored enemy.", p.actionBar.getString());
        creeper.m_146870_();

        LivingEntity zombie = EntityType.f_20501_.m_20615_(p.m_9236_());
        zombie.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 4);
        p.m_9236_().m_7967_(zombie);
        Favored.Bonus plain = Favored.against(p, zombie);
        assertTrue(plain.flat() > 2.0, "undead favored (+2) plus the steps gained by level 11: " + plain);
        assertEquals(plain.flat(), plain.attack());
        // Success sends no command text back, so the reply is the empty string.
        assertEquals("", Game.text(Game.as(p, "pathcraft power quarry")));
        Favored.Bonus quarry = Favored.against(p, zombie);
        assertTrue(quarry.sure(), "a strike on the quarry is sure");
        // For example, a plain bonus of 4.0 becomes an attack of 6.0 on the quarry while flat
        // stays 4.0.
        assertEquals(plain.flat() + 2.0, quarry.attack(), "the quarry adds 2 to the attack only");
        assertEquals(plain.flat(), quarry.flat());
        Game.as(p, "pathcraft power quarry");
        assertEquals("You already have a quarry.", p.actionBar.getString());
        zombie.m_146870_();
    }
}
