/*
 * Plays a death and a raise on the live server. A level 3 fighter dies and gets one toll stack and
 * a soul marker at the death spot. A level 11 cleric casts raise_dead there; without diamonds it
 * fails, and with five it spends them, clears the toll and lets /pathcraft return send the fallen
 * back to the marker. The second test turns the pathcraftDeathsToll game rule off, checks that a
 * death then leaves a marker but no toll, and turns the rule back on in finally.
 */
package co.elberio.PathCraft.death;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A death wears a toll stack and leaves a soul marker; Raise Dead opens it, /pathcraft return goes back. */
class DeathTest {

    @Test
    void deathMarkerRaiseAndReturn() {
        ServerPlayer fallen = Game.newPlayer("TollFallen");
        ServerPlayer priest = Game.newPlayer("TollPriest");
        Game.as(fallen, "pathcraft character TollFallen build human fighter 3");
        Game.as(priest, "pathcraft character TollPriest build human cleric 11");
        assertTrue(Game.text(Game.as(fallen, "pathcraft marker")).contains("no soul marker"));
        // Moves 40 blocks along x first so the death spot differs from where the player is later
        // moved, and the return can be seen from the position.
        fallen.m_6034_(fallen.m_20185_() + 40, fallen.m_20186_(), fallen.m_20189_());
        double where = fallen.m_20185_();
        // 1000 damage makes sure the hit kills; the two ticks after let the death handlers run.
        fallen.m_6469_(fallen.m_269291_().m_269264_(), 1000f);
        Game.session().tick(2);
        assertEquals(1, CharacterEvents.of(fallen).tollStacks());
        // The marker line starts with the floored x of the death spot.
        assertTrue(Game.text(Game.as(fallen, "pathcraft marker")).contains("Your soul marker: " + (int) Math.floor(where)));
        assertTrue(Game.text(Game.as(fallen, "pathcraft return")).contains("No way back"), "not open before a raise");
        // Moves the fallen 40 blocks away so the later position check shows the return moved them.
        fallen.m_6034_(where - 40, fallen.m_20186_(), fallen.m_20189_());

        priest.m_6034_(where, fallen.m_20186_(), fallen.m_20189_());
        // Clears and prepares raise_dead again before each cast, so both casts start from the same
        // single prepared spell.
        Game.as(priest, "pathcraft prepare clear");
        Game.as(priest, "pathcraft prepare add raise_dead");
        Game.as(priest, "pathcraft cast raise_dead");
        Game.session().tick(200);
        assertEquals(1, CharacterEvents.of(fallen).tollStacks(), "no diamonds: the grave stays shut");
        // Five diamonds; the check after the cast shows all five are spent.
        priest.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 5));
        Game.as(priest, "pathcraft prepare clear");
        Game.as(priest, "pathcraft prepare add raise_dead");
        Game.as(priest, "pathcraft cast raise_dead");
        Game.session().tick(200);
        assertEquals(0, CharacterEvents.of(fallen).tollStacks(), "opening the grave clears the toll");
        assertEquals(0, priest.m_150109_().m_18947_(Items.f_42415_), "the material is spent");
        assertTrue(Game.text(Game.as(fallen, "pathcraft return")).contains("You return to life"));
        // Back at the death x, within one block.
        assertEquals(where, fallen.m_20185_(), 1.0);
        assertTrue(Game.text(Game.as(fallen, "pathcraft marker")).contains("no soul marker"), "the return used it up");
    }

    @Test
    void anOperatorSwitchesTheTollOffByGameRule() {
        ServerPlayer fallen = Game.newPlayer("TollRuleFallen");
        Game.as(fallen, "pathcraft character TollRuleFallen build human fighter 3");
        assertTrue(Game.text(Game.as(fallen, "gamerule pathcraftDeathsToll false")).contains("pathcraftDeathsToll is now set to: false"));
        try {
            fallen.m_6469_(fallen.m_269291_().m_269264_(), 1000f);
            Game.session().tick(2);
            assertEquals(0, CharacterEvents.of(fallen).tollStacks(), "the toll is off");
            assertTrue(Game.text(Game.as(fallen, "pathcraft marker")).contains("Your soul marker"), "the marker is still left");
        } finally {
            Game.as(fallen, "gamerule pathcraftDeathsToll true");
        }
    }
}
