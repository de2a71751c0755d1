/*
 * Checks how toggles are listed, flipped and set, both through the /pathcraft toggles and toggle
 * commands and through the TOGGLE character action. The second test checks that toggles in one
 * group shut each other off. Players are made fresh per test and removed by prefix afterwards. The
 * state is read back from CharacterEvents.of, the server-side character.
 */
package co.elberio.PathCraft.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions.Action;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** /pathcraft toggles, /pathcraft toggle <key> [on|off] and the TOGGLE action. */
class ToggleTest {

    /**
     * Removes the Toggle-prefixed players over a copy of the player list, since leaving changes
     * that list.
     */
    @AfterEach
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Toggle")) server.leavePlayer(q);
        }
    }

    @Test
    void theCommandsListFlipAndSetToggles() {
        ServerPlayer p = Game.newPlayer("ToggleFighter");
        // Before a sheet exists, the listing reports that there is nothing to switch.
        assertTrue(Game.text(Game.as(p, "pathcraft toggles")).contains("You have nothing to switch on or off"));
        CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:fighter", 3);
        // A level-3 fighter lists exactly two toggles in this order, both off.
        assertEquals(List.of("power_attack: off", "bull_rush: off"), Game.as(p, "pathcraft toggles"));
        // With no on or off argument, the command flips the toggle.
        Game.as(p, "pathcraft toggle power_attack");
        assertTrue(CharacterEvents.of(p).toggled("power_attack"));
        assertTrue(Game.as(p, "pathcraft toggles").contains("power_attack: on"));
        // An explicit on sets rather than flips, so a toggle that is already on stays on.
        Game.as(p, "pathcraft toggle power_attack on");
        assertTrue(CharacterEvents.of(p).toggled("power_attack"), "on stays on");
        Game.as(p, "pathcraft toggle power_attack off");
        assertFalse(CharacterEvents.of(p).toggled("power_attack"));
        // An unknown key is answered with a message naming it, not an error.
        assertTrue(Game.text(Game.as(p, "pathcraft toggle rage")).contains("you have no toggle called rage"));
        // The TOGGLE action reads a string "key" and a boolean "on" from the tag, the same data a
        // client packet carries.
        CompoundTag on = new CompoundTag();
        on.m_128359_("key", "bull_rush");
        on.m_128379_("on", true);
        assertTrue(CharacterActions.handle(p, Action.TOGGLE, on).ok());
        assertTrue(CharacterEvents.of(p).toggled("bull_rush"));
    }

    @Test
    void oneToggleOfAGroupTurnsTheOthersOff() {
        ServerPlayer p = Game.newPlayer("ToggleAlchemist");
        CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:alchemist", 10);
        assertTrue(ToggleService.available(p).containsAll(List.of("bomb_fire", "bomb_frost")), ToggleService.available(p).toString());
        // ToggleService.set returns the refusal messages, so an empty list means success. Passing
        // null behaves like the bare command and flips the toggle, and turning bomb_frost on
        // switches bomb_fire off.
        assertEquals(List.of(), ToggleService.set(p, "bomb_fire", true));
        assertEquals(List.of(), ToggleService.set(p, "bomb_frost", null));
        assertTrue(CharacterEvents.of(p).toggled("bomb_frost"));
        assertFalse(CharacterEvents.of(p).toggled("bomb_fire"));
    }
}
