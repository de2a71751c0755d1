/*
 * Checks the action bar, first through the client's screens and keys and then through the server
 * actions they send. The first test drives a real client, joined as the player through AsClient:
 * it opens the action list, puts Power Attack in the first slot with key 1, and uses it from the
 * bar key and from the wheel key. The second test calls the server directly, to show what SET_BAR
 * stores and what useAction refuses. Waits of 11 ticks give the server's sync time to reach the
 * client copy.
 */
package co.elberio.PathCraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.CharacterActions.Action;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ClientControl;

/** The action list screen, the bar and wheel, USE_ACTION and SET_BAR. */
class ActionBarTest {

    /**
     * Removes Action-prefixed players through a copy, since leaving changes the list being
     * iterated.
     */
    @AfterEach
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Action")) server.leavePlayer(q);
        }
    }

    @Test
    void anActionGoesOnTheBarAndItsKeyUsesIt() {
        ServerPlayer p = Game.newPlayer("ActionBar");
        AsClient.run(p, () -> {
            CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:fighter", 3);
            Game.session().tick(11);
            assertTrue(ClientControl.pressKey("spells"));
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof ActionListScreen);
            // Finds the drawn Power Attack row on the screen so the mouse can be placed inside it;
            // the offsets of 2 and 4 keep the point within the row's box.
            GuiGraphics.Drawn row = ClientControl.renderScreen().drawn().stream()
                    .filter(d -> d.text().equals("Power Attack")).findFirst().orElseThrow();
            ClientControl.moveMouse(row.x() + 2, row.y() + 4);
            assertTrue(ClientControl.keyPress(49), "key 1 over a row puts it in the first slot");
            Game.session().tick(1);
            // Bar slots store string ids, and a toggle is stored as "toggle:" plus its key.
            assertEquals("toggle:power_attack", CharacterEvents.of(p).actionBar().get(0));
            Minecraft.m_91087_().m_91152_(null);
            Game.session().tick(11);
            assertTrue(ClientControl.pressKey("action_1"));
            Game.session().tick(1);
            assertTrue(CharacterEvents.of(p).toggled("power_attack"));
            Game.session().tick(11);
            assertTrue(String.join("\n", ClientControl.renderHud()).contains("Power Attack"), ClientControl.renderHud().toString());
            // The wheel's selection is slot 0, so using it flips Power Attack back off.
            ClientControl.pressKey("action_use");
            Game.session().tick(1);
            assertFalse(CharacterEvents.of(p).toggled("power_attack"), "the wheel's selection is the same action");
        });
    }

    @Test
    void theServerChecksWhatTheBarHoldsAndWhatIsUsed() {
        ServerPlayer p = Game.newPlayer("ActionChecks");
        CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:fighter", 3);
        // A fighter has no rage, and trip is not a toggle it holds, so both uses are refused with
        // the same message.
        assertEquals(List.of("you cannot do that now"), CharacterActions.useAction(p, "rage").messages());
        assertEquals(List.of("you cannot do that now"), CharacterActions.useAction(p, "toggle:trip").messages());
        String refused = "that is not a slot of the bar, or not an action";
        // Slot 36 is out of range, so the bar ends at slot 35, and "spell" is not an action id;
        // both get the same refusal.
        assertEquals(List.of(refused), bar(p, 36, "toggle:power_attack").messages());
        assertEquals(List.of(refused), bar(p, 0, "spell").messages());
        // SET_BAR stores an id the character cannot use, because the check happens only at use
        // time.
        assertTrue(bar(p, 35, "rage").ok(), "what a slot holds is checked when it is used");
        assertEquals("rage", CharacterEvents.of(p).actionBar().get(35));
        // An empty id clears a slot and is stored as the empty string.
        assertTrue(bar(p, 35, "").ok());
        assertEquals("", CharacterEvents.of(p).actionBar().get(35));
        CompoundTag use = new CompoundTag();
        use.m_128359_("id", "toggle:bull_rush");
        assertTrue(CharacterActions.handle(p, Action.USE_ACTION, use).ok());
        assertTrue(CharacterEvents.of(p).toggled("bull_rush"));
    }

    /**
     * Sends SET_BAR with an int "slot" and a string "id", as a client packet would.
     */
    private static CharacterActions.Result bar(ServerPlayer p, int slot, String id) {
        CompoundTag data = new CompoundTag();
        data.m_128405_("slot", slot);
        data.m_128359_("id", id);
        return CharacterActions.handle(p, Action.SET_BAR, data);
    }
}
