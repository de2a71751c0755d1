/*
 * Calls the RAGE action through CharacterActions.handle and reads the results back from
 * Rage.raging, Rage.roundsLeft and Rage.fatigued. The first test starts a rage, sees casting
 * refused, then ticks past the remaining rounds so the rage ends and fatigue refuses the next one.
 * The second shows that a second RAGE ends the rage early yet still leaves fatigue, and that a
 * wizard cannot rage. The third checks that a raging level 10 barbarian takes half of an 8-point
 * fall.
 */
package co.elberio.PathCraft.rage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import org.junit.jupiter.api.Test;

/** The RAGE action - a toggle that spends the day's rounds and leaves fatigue behind. */
class RageTest {

    private static CharacterActions.Result rage(ServerPlayer p) {
        return CharacterActions.handle(p, CharacterActions.Action.RAGE, new CompoundTag());
    }

    @Test
    void rageRunsOutOfRoundsThenFatigueRefusesTheNext() {
        ServerPlayer p = CastTest.caster("Rager", 8000, "human barbarian 1");
        assertTrue(rage(p).ok());
        assertTrue(Rage.raging(p));
        assertTrue(Game.text(Game.as(p, "pathcraft cast magic_missile")).contains("You can't cast while raging"));
        int rounds = Rage.roundsLeft(p);
        assertTrue(rounds > 0);
        // A 6 s round is 120 ticks at 20 per second. One extra round covers the rounded-down count
        // and 40 ticks more add margin; for example, 3 rounds left gives (3 + 1) * 120 + 40 = 520
        // ticks.
        Game.session().tick((rounds + 1) * 120 + 40); // a round is 6 s; the count shown is rounded down
        assertFalse(Rage.raging(p), "the rounds ran out");
        assertTrue(Rage.fatigued(p));
        CharacterActions.Result again = rage(p);
        assertFalse(again.ok());
        assertEquals(List.of("you are too fatigued to rage"), again.messages());
    }

    @Test
    void rageEndsWhenToggledAndNonBarbariansCannotRage() {
        ServerPlayer p = CastTest.caster("ShortRager", 8100, "human barbarian 1");
        rage(p);
        // Waits 200 ticks, one and two-thirds rounds, so the toggle comes while the rage is
        // running.
        Game.session().tick(200);
        // The second RAGE reports ok, so ending a rage counts as success rather than a refusal.
        assertTrue(rage(p).ok(), "the second RAGE leaves it");
        assertFalse(Rage.raging(p));
        assertTrue(Rage.fatigued(p), "fatigue follows any rage");
        ServerPlayer w = CastTest.caster("Calm", 8200, "human wizard 1");
        assertEquals(List.of("you cannot rage"), rage(w).messages());
    }

    @Test
    void stonebloodSoaksHalfAFallWhileRaging() {
        ServerPlayer p = CastTest.caster("Stoneblood", 8300, "human barbarian 10");
        assertTrue(rage(p).ok());
        // The source is keyed as minecraft:fall, so rules that look for the fall type apply to it.
        DamageSource fall = new DamageSource(ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("minecraft", "fall")));
        float before = p.m_21223_();
        p.m_6469_(fall, 8F);
        // An 8-point fall halved by Stoneblood costs 4 health; the 1e-4 tolerance covers float
        // arithmetic.
        assertEquals(4F, before - p.m_21223_(), 1e-4, "Stoneblood's share 0.5 of the fall");
    }
}
