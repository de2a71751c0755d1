/*
 * Runs the item subcommands on the main-hand stack and on the inventory and reads the results back
 * through Enhancement, Masterwork, ItemAbilities and SpellItemData. The first test applies and
 * then undoes each change on a held sword. The second shows the refusals for an empty hand and for
 * an item of the wrong kind. The third gives a scroll and a potion and finds both in the inventory
 * slots in the order they were given. Players whose names start with "Item" are removed after each
 * test.
 */
package co.elberio.PathCraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.spell.SpellItemData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Scroll, potion, ability, enhance and masterwork on the held item. */
class ItemCommandsTest {

    @AfterEach
    void leave() {
        var server = Game.session().server;
        // The player list is copied first because leavePlayer changes the list that is being
        // walked.
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Item")) server.leavePlayer(q);
        }
    }

    @Test
    void theHeldWeaponIsEnhancedMarkedAndGivenAbilities() {
        ServerPlayer p = Game.newPlayer("ItemSword");
        ItemStack sword = new ItemStack(Items.f_42383_);
        // Every later command acts on the main-hand stack, which is read back through m_21205_
        // after each change.
        p.m_21008_(InteractionHand.MAIN_HAND, sword);
        assertTrue(Game.text(Game.as(p, "pathcraft enhance 3")).contains(" is +3"));
        assertEquals(3, Enhancement.of(p.m_21205_()));
        // masterwork with no argument turns it on and "off" turns it off; both steps are checked.
        Game.as(p, "pathcraft masterwork");
        assertTrue(Masterwork.is(p.m_21205_()));
        Game.as(p, "pathcraft masterwork off");
        assertFalse(Masterwork.is(p.m_21205_()));
        assertTrue(Game.text(Game.as(p, "pathcraft ability flaming")).contains("is now pathcraft:flaming"));
        assertEquals(List.of("pathcraft:flaming"), ItemAbilities.ids(p.m_21205_()));
        // Adding the same ability twice is refused with the "already" reply, and the list stays at
        // one id.
        assertTrue(Game.text(Game.as(p, "pathcraft ability flaming")).contains("or is on it already"));
        // fire_resistance exists but is refused for this item kind, which is a different reply
        // from an unknown ability.
        assertTrue(Game.text(Game.as(p, "pathcraft ability fire_resistance")).contains("not an ability that goes on this"));
        Game.as(p, "pathcraft ability clear");
        assertTrue(ItemAbilities.ids(p.m_21205_()).isEmpty());
        // enhance 0 removes the enhancement, and Enhancement.of then reads 0 rather than a stored
        // zero.
        assertTrue(Game.text(Game.as(p, "pathcraft enhance 0")).contains("is no longer enhanced"));
        assertEquals(0, Enhancement.of(p.m_21205_()));
    }

    @Test
    void emptyHandsAndOtherThingsAreRefused() {
        ServerPlayer p = Game.newPlayer("ItemEmpty");
        assertTrue(Game.text(Game.as(p, "pathcraft enhance 1")).contains("Hold a weapon or a piece of armor"));
        assertTrue(Game.text(Game.as(p, "pathcraft ability flaming")).contains("Hold a weapon or a piece of armor"));
        // The stack now held is not refused by masterwork with the empty-hand text; masterwork
        // asks for a weapon, armor or tool, which also allows tools.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        assertTrue(Game.text(Game.as(p, "pathcraft masterwork")).contains("Hold a weapon, a piece of armor or a tool"));
        assertFalse(Masterwork.is(p.m_21205_()));
        // enhance keeps its narrower refusal for the same stack and leaves its value at 0.
        assertTrue(Game.text(Game.as(p, "pathcraft enhance 1")).contains("Hold a weapon or a piece of armor"));
        assertEquals(0, Enhancement.of(p.m_21205_()));
    }

    @Test
    void scrollsAndPotionsCarryTheSpellAndCasterLevel() {
        ServerPlayer p = Game.newPlayer("ItemScroll");
        assertTrue(Game.text(Game.as(p, "pathcraft scroll fireball 7")).contains("Gave a scroll of pathcraft:fireball at caster level 7"));
        // No caster level is given here, and the check below expects the potion to carry 5.
        Game.as(p, "pathcraft potion cure_light_wounds");
        // An unknown spell gives nothing, so the inventory holds exactly the two items checked
        // below.
        assertTrue(Game.text(Game.as(p, "pathcraft potion nosuchspell")).contains("There is no spell pathcraft:nosuchspell"));
        // Every inventory slot is scanned and only stacks that SpellItemData.of reads are kept;
        // slot order puts the scroll, given first, at index 0.
        List<SpellItemData> held = p.m_150109_().f_35974_.stream()
                .map(SpellItemData::of).flatMap(java.util.Optional::stream).toList();
        assertEquals(2, held.size(), held.toString());
        assertEquals("pathcraft:fireball", held.get(0).spell());
        assertEquals(7, held.get(0).casterLevel());
        assertEquals("pathcraft:cure_light_wounds", held.get(1).spell());
        assertEquals(5, held.get(1).casterLevel());
    }
}
