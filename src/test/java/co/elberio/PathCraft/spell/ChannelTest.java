/*
 * Tests channel energy and class powers, which draw on per-character pools. Each use spends from a
 * pool until it is empty, and a rest refills it. The pool size and the amount used are read from
 * the compiled character and from CharacterEvents. The assertions therefore follow the real pool
 * rather than a hard-coded count.
 */
package co.elberio.PathCraft.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** /pathcraft channel and /pathcraft power, drawing on their pools. */
class ChannelTest {

    @Test
    void positiveChannelHealsUntilTheUsesRunOut() {
        ServerPlayer p = CastTest.caster("Channeler", 4000, "human cleric 3");
        // Health set to 4 leaves room for the heal to show.
        p.m_21153_(4.0F);
        assertEquals("", Game.text(Game.as(p, "pathcraft channel")));
        assertTrue(p.m_21223_() > 4.0F, "healed to " + p.m_21223_());
        // The capacity comes from the compiled character. The loop spends the remaining capacity -
        // 1 uses after the first, so the next channel must find the pool empty.
        int capacity = ChannelService.capacity(CharacterService.compiled(p));
        assertTrue(capacity >= 3, "uses_base 3 at least");
        for (int i = 1; i < capacity; i++) assertEquals("", Game.text(Game.as(p, "pathcraft channel")));
        assertTrue(Game.text(Game.as(p, "pathcraft channel")).contains("No channel uses left"));
        Game.as(p, "pathcraft character @s rest");
        assertEquals("", Game.text(Game.as(p, "pathcraft channel")), "rest refills the pool");
    }

    @Test
    void negativeChannelHarmsAndNonChannelersCannot() {
        ServerPlayer p = CastTest.caster("DarkChanneler", 4100, "human cleric 3");
        LivingEntity mob = CastTest.creeperAt(p, 3);
        // With negative_energy on, the same channel harms living creatures instead of healing
        // them. The mob 3 blocks ahead starts below the 20-health mark only if it was hit.
        Game.as(p, "pathcraft toggle negative_energy on");
        Game.as(p, "pathcraft channel");
        assertTrue(mob.m_21223_() < 20.0F, "the living take negative energy: " + mob.m_21223_());
        mob.m_146870_();
        ServerPlayer w = CastTest.caster("NoChanneler", 4150, "human wizard 1");
        assertTrue(Game.text(Game.as(w, "pathcraft channel")).contains("You cannot channel energy"));
    }

    @Test
    void kiPowerSpendsItsCostFromTheSharedPool() {
        ServerPlayer p = CastTest.caster("KiUser", 4200, "human monk 7");
        // Low health lets the wholeness_of_body heal be seen.
        p.m_21153_(4.0F);
        assertTrue(Game.text(Game.as(p, "pathcraft power fireball")).contains("You cannot use that power"));
        assertEquals("", Game.text(Game.as(p, "pathcraft power wholeness_of_body")));
        assertTrue(p.m_21223_() > 4.0F);
        // poolUsed reports how much of the shared DomainPowers.KI pool is spent: one use took 2.
        assertEquals(2, CharacterEvents.of(p).poolUsed(DomainPowers.KI), "wholeness of body costs 2 ki");
        String last = "";
        // Uses the power until the reply mentions "No uses". The cap of 20 tries ends the loop
        // even if the pool never empties.
        for (int i = 0; i < 20 && !last.contains("No uses"); i++) last = Game.text(Game.as(p, "pathcraft power wholeness_of_body"));
        assertTrue(last.contains("No uses of that power left"), last);
    }
}
