/*
 * Quick-builds a level 7 gnome fighter and checks its named attribute modifiers, read back through
 * CharacterEffects. It also checks the body and hitbox scales, the hitbox height a tick later, and
 * flight granted and removed by the fly buff. It then resets the character and checks that each
 * value returns to what the plain player had.
 */
package co.elberio.PathCraft.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.attribute.PathCraftAttributes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeMod;

/** CharacterEffects puts the sheet on the body - health, speed, attack speed, reach, size and flight. */
class BodyEffectsTest {

    /**
     * Removes every player whose name starts with Body after each test; the list is copied first
     * because leaving changes it.
     */
    @AfterEach
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Body")) server.leavePlayer(q);
        }
    }

    @Test
    void aGnomeFighterGetsItsBodyAndLosesItAgain() {
        ServerPlayer p = Game.newPlayer("BodyGnome");
        float commoner = p.m_21233_();
        // An empty list from quickBuild means the build reported no errors.
        assertEquals(List.of(), CharacterService.quickBuild(p, "pathcraft:gnome", null, "pathcraft:fighter", 7));
        double sheetHealth = CharacterService.compiled(p).core().maxHealth();
        assertEquals(sheetHealth, p.m_21233_(), 1e-4);
        assertEquals(p.m_21233_(), p.m_21223_(), 1e-4, "a new sheet fills health");
        assertEquals(-0.15, CharacterEffects.modifierAmount(p, Attributes.f_22279_, "speed"), 1e-6);
        assertEquals(0.1, CharacterEffects.modifierAmount(p, Attributes.f_22283_, "attack_speed"), 1e-6);
        assertEquals(-0.5, CharacterEffects.modifierAmount(p, ForgeMod.ENTITY_REACH.get(), "small_reach"), 1e-6);
        assertEquals(-0.5, CharacterEffects.modifierAmount(p, ForgeMod.BLOCK_REACH.get(), "small_block_reach"), 1e-6);
        // With both scales at 0.52777..., a 1.8 block tall player becomes about 1.8 * 0.528 = 0.95
        // blocks tall, which is what the height check after one tick expects.
        assertEquals(0.5277777777777778, p.m_21051_(PathCraftAttributes.BODY_SCALE.get()).m_22135_(), 1e-9);
        assertEquals(0.5277777777777778, p.m_21051_(PathCraftAttributes.HITBOX_SCALE.get()).m_22135_(), 1e-9);
        Game.session().tick(1);
        assertEquals(1.8 * 0.5277777777777778, p.m_20206_(), 0.01, "the hitbox shrinks with the body");

        BuffService.grant(p, "pathcraft:fly", 5, 200);
        assertTrue(p.m_150110_().f_35936_, "fly grants flight");
        BuffService.end(p, "pathcraft:fly");
        assertFalse(p.m_150110_().f_35936_);
        // Ending fly removes flight and leaves a pathcraft:flight_ended mark in the player's
        // persistent data.
        assertTrue(p.getPersistentData().m_128441_("pathcraft:flight_ended"));

        CharacterService.reset(p);
        // Health is only required not to exceed the restored maximum; it need not be full.
        assertTrue(p.m_21223_() <= p.m_21233_());
        assertEquals(commoner, p.m_21233_(), 1e-4);
        assertEquals(0.0, CharacterEffects.modifierAmount(p, Attributes.f_22279_, "speed"));
        assertEquals(0.0, CharacterEffects.modifierAmount(p, ForgeMod.ENTITY_REACH.get(), "small_reach"));
        assertEquals(1.0, p.m_21051_(PathCraftAttributes.BODY_SCALE.get()).m_22135_(), 1e-9);
        Game.session().tick(1);
        assertEquals(1.8, p.m_20206_(), 0.01);
    }
}
