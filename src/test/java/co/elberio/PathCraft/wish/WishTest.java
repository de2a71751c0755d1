/*
 * Drives the wish feature end to end through the Game harness: casting the wish spell leaves a
 * pending wish that carries the caster's level, and the /pathcraft wish book reports that wish and
 * spends it through click and type commands. WishService is queried directly to see what is still
 * pending. Each test grants its own wish on the shared Game.player(). putBack then clears that
 * player's wish, turns free wishes off and runs the screen command, so the next test starts from
 * the defaults. The free-words test also changes config values and a player field, and puts them
 * back in a finally block.
 */
package co.elberio.PathCraft.wish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.config.PathCraftWishConfig;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The wish spell holds a wish; /pathcraft wish opens the book on the local player's screen; restore,
 * copy a spell, or free words that the (stand-in) text model turns into commands the guard checks and the
 * server runs.
 */
class WishTest {

    @AfterEach
    void putBack() {
        WishService.clear(Game.player());
        // The first test asserts that Make the Wish is absent by default, so the free-words test's
        // toggle must be undone here or the next book would still offer it.
        PathCraftWishConfig.ENABLED.set(false);
        Game.run("screen");
    }

    @Test
    void wishSpellHoldsAWishAndTheBookRestores() {
        // The 17 in the caster's description is the level that the pending wish is checked for
        // below.
        ServerPlayer wizard = CastTest.caster("Wisher", 5000, "human wizard 17", "wish");
        Game.as(wizard, "pathcraft cast wish");
        // The cast is given 25 ticks to resolve before its pending wish is read.
        Game.session().tick(25);
        assertEquals(17, WishService.pending(wizard).orElseThrow().casterLevel());

        ServerPlayer me = Game.player();
        // The wish belongs to wizard, not to me, so the shared player's book still has nothing
        // waiting; wishes are kept per player.
        assertTrue(Game.text(Game.run("/pathcraft wish")).contains("You have no wish waiting"));
        WishService.grant(me, WishService.Kind.WISH, 17); // what the spell's effect does
        me.m_21153_(2.0F);
        ServerPlayer near = Game.newPlayer("NearAlly");
        ServerPlayer far = Game.newPlayer("FarAlly");
        // near gets offset 3 and far gets offset 20, one on each side of the 8-block reach that
        // the restore assertions rely on.
        near.m_6021_(me.m_20185_() + 3, me.m_20186_(), me.m_20189_());
        far.m_6021_(me.m_20185_() + 20, me.m_20186_(), me.m_20189_());
        near.m_21153_(2.0F);
        far.m_21153_(2.0F);
        String book = Game.text(Game.run("/pathcraft wish"));
        // This is read right after the grant, so the hold time still shows its starting 20:00. The
        // book text is passed as the failure message so it can be seen when the check fails.
        assertTrue(book.contains("Wish held: 20:00 left") && book.contains("[Copy a Spell](off)"), book);
        assertFalse(book.contains("Make the Wish"), "free wishes are off by default");
        assertTrue(Game.text(Game.run("click Restore")).contains("Restored "));
        // me and near must read back their m_21233_ value after Restore, while far keeps the 2.0F
        // it was given.
        assertEquals(me.m_21233_(), me.m_21223_());
        assertEquals(near.m_21233_(), near.m_21223_(), "allies within 8 blocks are restored too");
        assertEquals(2.0F, far.m_21223_());
        assertTrue(WishService.pending(me).isEmpty(), "the wish is used up");
    }

    @Test
    void copyingASpellCastsItAndUsesTheWish() {
        ServerPlayer me = Game.player();
        WishService.grant(me, WishService.Kind.WISH, 17);
        Game.run("/pathcraft wish");
        // A spell is picked in the book before Copy a Spell is clicked; the test checks only that
        // the wish is spent, not what was cast.
        Game.run("click 0  Detect Magic");
        Game.run("click Copy a Spell");
        assertTrue(WishService.pending(me).isEmpty());
    }

    @Test
    void freeWordsRunTheCheckedCommandsAndARefusedPlanUsesUpTheWish() throws InterruptedException {
        ServerPlayer me = Game.player();
        PathCraftWishConfig.ENABLED.set(true);
        // The cooldown and level field are saved before being changed, so the finally block can
        // put back the shared player's state.
        int cooldown = PathCraftWishConfig.COOLDOWN_SECONDS.get();
        int levels = me.f_36078_;
        // The cooldown is zeroed because the second wish is made straight after the first.
        PathCraftWishConfig.COOLDOWN_SECONDS.set(0);
        try {
            // A known starting value lets the cost be checked exactly: with COST_LEVELS at 5, for
            // example, the field must read 25 afterwards.
            me.f_36078_ = 30;
            // The book echoes only the words before the slash ("diamonds please"), and the command
            // after it must yield exactly 3 of the counted item.
            String said = wish(me, "diamonds please /give @s minecraft:diamond 3");
            assertTrue(said.contains("Your wish is heard: diamonds please"), said);
            assertEquals(3, me.m_150109_().m_18947_(Items.f_42415_), said);
            assertEquals(30 - PathCraftWishConfig.COST_LEVELS.get(), me.f_36078_);

            // Per the test name, a refused plan still spends the wish, so nothing is left pending.
            said = wish(me, "power /op Player");
            assertTrue(said.contains("Your wish is refused"), said);
            assertTrue(WishService.pending(me).isEmpty());
        } finally {
            PathCraftWishConfig.COOLDOWN_SECONDS.set(cooldown);
            me.f_36078_ = levels;
            // Removes the item the first wish gave, matched by the same item the count used, so
            // later tests see the shared inventory unchanged.
            me.m_150109_().m_36022_(stack -> stack.m_150930_(Items.f_42415_), -1, me.f_36095_.m_39730_());
        }
    }

    /** Makes a free wish through the book and waits (bounded) for the model's answer to be acted on. */
    private static String wish(ServerPlayer me, String words) throws InterruptedException {
        // A fresh wish is granted on each call because every wish made here is spent.
        WishService.grant(me, WishService.Kind.WISH, 17);
        Game.run("/pathcraft wish");
        Game.run("click Free Words:");
        Game.run("type " + words);
        // Output is gathered from the click onwards into a growable list, so lines that appear on
        // later waits are kept too.
        List<String> shown = new ArrayList<>(Game.run("click Make the Wish"));
        // Polls at most 200 times, 10 ms apart, while WishService.weighing is true. If weighing
        // never turns false, the loop simply stops and whatever was shown is returned.
        for (int i = 0; i < 200 && WishService.weighing(me); i++) {
            Thread.sleep(10);
            shown.addAll(Game.run("wait 1"));
        }
        // This final wait runs even when weighing was already false, so output from the turn after
        // the answer is included.
        shown.addAll(Game.run("wait 1"));
        return Game.text(shown);
    }
}
