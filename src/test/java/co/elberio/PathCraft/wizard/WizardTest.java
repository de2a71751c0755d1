/*
 * Exercises two wizard powers through commands run as fresh test casters. bind_object bonds the
 * item in the main hand; a right-click, posted straight onto the Forge event bus, then recasts the
 * last spell until the day's single use is spent. call_familiar summons one familiar, and later
 * calls bring that same mob back to the wizard, even across dimensions. Each test uses its own
 * caster name and number and ends by calling m_146870_ on the familiar it summoned.
 */
package co.elberio.PathCraft.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** The arcane bond recasts the last spell once a day; the familiar answers its call. */
class WizardTest {

    /**
     * Listeners see a right-click with the main hand, where the bonded item is held, without any
     * real click happening.
     */
    private static void rightClick(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
    }

    @Test
    void bondedObjectRecastsTheLastSpellOnceADay() {
        ServerPlayer p = CastTest.caster("Bonder", 16000, "human wizard 1", "mage_armor");
        // Binding with nothing held fails with a chat line and also with the action-bar hint
        // checked next.
        assertTrue(Game.text(Game.as(p, "pathcraft power bind_object")).contains("Nothing for the power to work on"));
        assertEquals("Hold the object to bond.", p.actionBar.getString());
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42416_));
        Game.as(p, "pathcraft power bind_object");
        assertTrue(BondedObject.is(p, p.m_21205_()));

        Game.as(p, "pathcraft cast mage_armor");
        Game.session().tick(25);
        // The buff is ended first, so a running mage_armor after the right-click can only come
        // from the bond's recast.
        BuffService.end(p, "pathcraft:mage_armor");
        rightClick(p);
        Game.session().tick(25);
        assertTrue(BuffService.running(p).contains("pathcraft:mage_armor"), "the bond cast it again");
        assertFalse(BondedObject.available(p));
        // A second right-click on the same day must be refused with the spent message.
        rightClick(p);
        assertEquals("Your bonded object is spent for today.", p.actionBar.getString());
    }

    @Test
    void familiarIsCalledThenRecalledToTheWizardsSide() {
        ServerPlayer p = CastTest.caster("Summoner", 16100, "human wizard 1");
        // The first call summons without printing anything.
        assertEquals("", Game.text(Game.as(p, "pathcraft power call_familiar")));
        Mob familiar = Familiars.current(p).orElseThrow();
        familiar.m_6021_(p.m_20185_() + 30, p.m_20186_(), p.m_20189_());
        // Calling again while a familiar exists must not make a second one; the same mob is
        // returned and must end up within the checked distance.
        Game.as(p, "pathcraft power call_familiar");
        assertEquals(familiar, Familiars.current(p).orElseThrow(), "still the one familiar");
        assertTrue(familiar.m_20280_(p) <= 9.0, "brought back to the wizard");
        familiar.m_146870_();
    }

    @Test
    void familiarLeftInAnotherDimensionComesToTheWizard() {
        ServerPlayer p = CastTest.caster("Wanderer", 16200, "human wizard 1");
        Game.as(p, "pathcraft power call_familiar");
        // The wizard is sent to Level.f_46429_ after the familiar is called, leaving it behind;
        // the next call must bring the familiar into the wizard's current level.
        p.m_8999_(p.f_8924_.m_129880_(Level.f_46429_), p.m_20185_(), 64, p.m_20189_(), 0, 0);
        Game.as(p, "pathcraft power call_familiar");
        Mob familiar = Familiars.current(p).orElseThrow();
        assertEquals(p.m_9236_(), familiar.m_9236_(), "brought into the wizard's dimension");
        familiar.m_146870_();
    }
}
