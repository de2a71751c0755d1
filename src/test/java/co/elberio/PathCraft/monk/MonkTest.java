/*
 * Builds monks with CastTest.caster and checks two class features. For flurry, attribute f_22283_
 * read after ten bare-handed ticks must exceed the value read after the main hand takes
 * Items.f_42416_ and ten more ticks pass. For stunning fist, StunningFist.consider is called in an
 * order that makes each refusal the first one reached: toggle off, hand not bare, player target,
 * then a real attempt, then no uses left.
 */
package co.elberio.PathCraft.monk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Flurry of blows while bare-handed, and stunning fist's checks and daily uses. */
class MonkTest {

    @Test
    void flurryQuickensBareHandsOnly() {
        ServerPlayer p = CastTest.caster("Flurrier", 13000, "human monk 1");
        Game.session().tick(10);
        double bare = p.m_21133_(Attributes.f_22283_);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42416_));
        Game.session().tick(10);
        double holding = p.m_21133_(Attributes.f_22283_);
        // Both values go into the failure message so the gap shows when the check fails.
        assertTrue(bare > holding, bare + " vs " + holding);
    }

    @Test
    void stunningFistNeedsTheToggleBareHandsAndALivingNonPlayerAndSpendsADailyUse() {
        ServerPlayer p = CastTest.caster("Stunner", 13100, "human monk 1");
        LivingEntity mob = CastTest.creeperAt(p, 2);
        // OFF comes back before the toggle command even though the target is a living non-player,
        // so the toggle is checked ahead of the other conditions.
        assertEquals(StunningFist.Result.OFF, StunningFist.consider(p, mob));
        Game.as(p, "pathcraft toggle stunning_fist on");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42416_));
        assertEquals(StunningFist.Result.NOT_BARE, StunningFist.consider(p, mob));
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // IMMUNE for a player target does not spend the daily use, since the attempt after it
        // still gets a roll.
        assertEquals(StunningFist.Result.IMMUNE, StunningFist.consider(p, Game.player()));
        StunningFist.Result first = StunningFist.consider(p, mob);
        // Either outcome is accepted because the target's save is rolled, and either one spends
        // the use.
        assertTrue(first == StunningFist.Result.STUNNED || first == StunningFist.Result.SAVED, first.name());
        // The single level 1 use went on the previous call, whether that call stunned or was
        // saved.
        assertEquals(StunningFist.Result.NO_USES, StunningFist.consider(p, mob), "one use a day at level 1");
        mob.m_146870_();
    }
}
