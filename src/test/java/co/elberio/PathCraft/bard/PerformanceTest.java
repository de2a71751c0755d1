/*
 * Drives a bard's inspire courage performance through the toggle command. It starts only with the
 * lute in hand and applies the spell as a buff. It then spends rounds until none are left or the
 * instrument is gone, and in either case stops and leaves the reason on the action bar.
 */
package co.elberio.PathCraft.bard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.item.PathCraftItems;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Bardic performance - a toggle that needs an instrument, spends rounds each second and ends. */
class PerformanceTest {

    /**
     * Builds a level 1 human bard through CastTest.caster at the given x, with a lute in the main
     * hand.
     */
    private static ServerPlayer bard(String name, double x) {
        ServerPlayer p = CastTest.caster(name, x, "human bard 1");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(PathCraftItems.LUTE.get()));
        return p;
    }

    @Test
    void performanceSpendsItsRoundsAndEnds() {
        ServerPlayer p = bard("Singer", 9000);
        Game.as(p, "pathcraft toggle perform_inspire_courage on");
        Game.session().tick(20);
        assertEquals(Optional.of("inspire_courage"), Performance.current(p));
        assertTrue(BuffService.running(p).contains("pathcraft:inspire_courage"), "the performed spell is applied");
        int rounds = Performance.roundsLeft(p);
        // For example, with 3 rounds shown this waits 4 * 120 + 40 = 520 ticks: one extra round
        // for the part hidden by rounding, plus 40 ticks of slack.
        Game.session().tick((rounds + 1) * 120 + 40); // a round is 6 s; the count shown is rounded down
        assertEquals(Optional.empty(), Performance.current(p));
        assertEquals(0, Performance.roundsLeft(p));
        assertTrue(p.actionBar.getString().contains("No performance rounds left"), p.actionBar.getString());
        // Once the rounds are spent, a new start is refused with the same message.
        assertTrue(Game.text(Game.as(p, "pathcraft toggle perform_inspire_courage on")).contains("No performance rounds left"));
    }

    @Test
    void performanceNeedsAnInstrumentToStartAndToGoOn() {
        ServerPlayer p = bard("Busker", 9100);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertTrue(Game.text(Game.as(p, "pathcraft toggle perform_inspire_courage on")).contains("You need an instrument"));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(PathCraftItems.LUTE.get()));
        Game.as(p, "pathcraft toggle perform_inspire_courage on");
        assertEquals(Optional.of("inspire_courage"), Performance.current(p));
        // Emptying the hand mid-performance ends it within 20 ticks, so the instrument is checked
        // while performing, not only at the start.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Game.session().tick(20);
        assertEquals(Optional.empty(), Performance.current(p));
        assertTrue(p.actionBar.getString().contains("You need an instrument"));
    }
}
