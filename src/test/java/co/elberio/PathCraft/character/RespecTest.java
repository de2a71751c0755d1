/*
 * Checks the respec action end to end: the player starts it by standing still, it finishes after
 * the configured number of seconds, and then the character sheet is gone while part or all of the
 * xp remains. Each test builds a level-5 human fighter and sends RESPEC with an empty tag. It then
 * ticks the shared session past the one-second wait that quick() sets. The config values the tests
 * change are put back in restore(), so other test classes see the usual defaults.
 */
package co.elberio.PathCraft.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions.Action;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.config.PathCraftConfig.RespecCost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** RESPEC - stand still, pay the cost, the sheet is cleared and the xp kept. */
class RespecTest {

    /**
     * Makes every joined player whose profile name starts with Respec leave. It loops over a copy,
     * so removing players does not change the list being walked. It is called from restore()
     * rather than being a test hook itself.
     */
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Respec")) server.leavePlayer(q);
        }
    }

    /**
     * Shortens the wait to one second, which is 20 ticks, so the 25-tick waits in the tests reach
     * the end of it.
     */
    @BeforeEach
    void quick() {
        Game.session();
        PathCraftConfig.RESPEC_SECONDS.set(1);
    }

    /**
     * Restores the 60-second wait, the LEVEL cost and the switch after every test, because
     * anItemCostIsCheckedAndPaidAndTheSwitchHolds changes all three.
     */
    @AfterEach
    void restore() {
        leave();
        PathCraftConfig.RESPEC_SECONDS.set(60);
        PathCraftConfig.RESPEC_COST.set(RespecCost.LEVEL);
        PathCraftConfig.RESPEC.set(true);
    }

    private static ServerPlayer fighter(String name) {
        ServerPlayer p = Game.newPlayer(name);
        CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:fighter", 5);
        return p;
    }

    /**
     * Sends RESPEC with an empty tag, the same path a client packet takes, so the refusals come
     * back as message lists.
     */
    private static CharacterActions.Result respec(ServerPlayer p) {
        return CharacterActions.handle(p, Action.RESPEC, new CompoundTag());
    }

    @Test
    void standingStillRemakesTheCharacterForALevelOfXp() {
        ServerPlayer p = fighter("RespecStill");
        long xp = CharacterEvents.of(p).xp();
        // Under the default LEVEL cost, the first request starts the stand-still, and a second
        // request while it runs is refused with its own message.
        assertTrue(respec(p).ok());
        assertTrue(Respec.working(p));
        assertEquals(List.of("you are already standing still for it"), respec(p).messages());
        Game.session().tick(25);
        assertFalse(CharacterEvents.of(p).hasSheet());
        long kept = CharacterEvents.of(p).xp();
        // Under the LEVEL cost, the remaining xp is strictly between zero and the starting xp, so
        // the cost is taken from the xp rather than the player being reset to nothing.
        assertTrue(kept > 0 && kept < xp, kept + " of " + xp);
        // With the sheet gone, a further request is refused rather than starting again.
        assertEquals(List.of("you have no character to remake"), respec(p).messages());
    }

    @Test
    void movingAwayCancelsIt() {
        ServerPlayer p = fighter("RespecMoved");
        assertTrue(respec(p).ok());
        // The x + 5 shift is what counts as moving away; 25 ticks later the sheet is still there.
        p.m_6034_(p.m_20185_() + 5, p.m_20186_(), p.m_20189_());
        Game.session().tick(25);
        assertTrue(CharacterEvents.of(p).hasSheet());
        assertFalse(Respec.working(p));
    }

    @Test
    void anAttackBreaksIt() {
        ServerPlayer p = fighter("RespecStruck");
        assertTrue(respec(p).ok());
        Zombie z = EntityType.f_20501_.m_20615_(p.m_9236_());
        // Any hurt from a mob source ends the stand-still at once, before a single tick passes.
        p.m_6469_(p.m_269291_().m_269104_(z, z), 1);
        assertFalse(Respec.working(p));
        Game.session().tick(25);
        assertTrue(CharacterEvents.of(p).hasSheet());
    }

    @Test
    void anItemCostIsCheckedAndPaidAndTheSwitchHolds() {
        ServerPlayer p = fighter("RespecItems");
        long xp = CharacterEvents.of(p).xp();
        PathCraftConfig.RESPEC_COST.set(RespecCost.ITEM);
        // Under the ITEM cost with none of the items in the inventory, the request is refused, the
        // message names 4 as the price, and nothing starts.
        List<String> lacking = respec(p).messages();
        assertTrue(lacking.size() == 1 && lacking.get(0).startsWith("you need 4 "), lacking.toString());
        assertFalse(Respec.working(p));
        p.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 5));
        assertTrue(respec(p).ok());
        Game.session().tick(25);
        assertFalse(CharacterEvents.of(p).hasSheet());
        // The ITEM cost leaves the xp untouched, unlike the LEVEL cost.
        assertEquals(xp, CharacterEvents.of(p).xp());
        assertEquals(1, p.m_150109_().m_18947_(Items.f_42415_));
        // With respec switched off, the character is rebuilt first, so the refusal must come from
        // the switch and not from having no character.
        PathCraftConfig.RESPEC.set(false);
        CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:fighter", 5);
        assertEquals(List.of("remaking a character is switched off in this world"), respec(p).messages());
    }
}
