/*
 * Tests feats through the game's own event flow. Each test gives a player a build with a pathcraft
 * character command sent through Game.as, stages a fight in the shared Game session, and then
 * reads health, life and the action bar. The fights are set far apart on the x axis, near 2000,
 * 2100 and 2200, which keeps each test's creatures away from the others'. The ferocity test swaps
 * in a temporary data pack through the pathcraft.dataDir property and a reload, and a finally
 * block restores the bundled data.
 */
package co.elberio.PathCraft.feats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import co.elberio.PathCraft.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * Feats acting through the game's events: cleave on a kill, diehard and the orc's ferocity on a
 * killing blow, netherwalker's gold calming piglins.
 */
class FeatEventsTest {

    /**
     * Spawns a zombie in the player's level at the given x, with y 64 and z 0.5. Callers put their
     * player on the same line, so the foes stand one block apart along x.
     */
    private static Zombie zombieAt(ServerPlayer player, double x) {
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        zombie.m_6034_(x, 64, 0.5);
        player.m_9236_().m_7967_(zombie);
        return zombie;
    }

    @Test
    void cleaveCarriesAKillingBlowToTheNextFoe() {
        ServerPlayer fighter = Game.newPlayer("CleaveFighter");
        ServerPlayer plain = Game.newPlayer("CleavePlain");
        Game.as(fighter, "pathcraft character CleaveFighter build human fighter 5");
        fighter.m_6034_(2000.5, 64, 0.5);
        Zombie first = zombieAt(fighter, 2001.5), next = zombieAt(fighter, 2002.5);
        // The first foe has one point of health left, so the fighter's blow kills it, and that
        // kill is what must set the cleave off.
        first.m_21153_(1F);
        fighter.m_5706_(first);
        assertFalse(first.m_6084_());
        assertTrue(next.m_21223_() < next.m_21233_(), "the cleave strikes the foe beside the fallen one");

        // The control case: a player with no build does the same against a foe left at 0.5 health,
        // so the blow still kills.
        plain.m_6034_(2100.5, 64, 0.5);
        Zombie lone = zombieAt(plain, 2101.5), beside = zombieAt(plain, 2102.5);
        lone.m_21153_(0.5F);
        plain.m_5706_(lone);
        assertFalse(lone.m_6084_());
        assertEquals(beside.m_21233_(), beside.m_21223_(), "no cleave feat: nothing carries on");
    }

    @Test
    void diehardKeepsTheBarbarianStandingOncePerRest() {
        ServerPlayer barbarian = Game.newPlayer("DiehardBarb");
        Game.as(barbarian, "pathcraft character DiehardBarb build human barbarian 20");
        // From 5 health a 50-point blow would kill. Diehard instead leaves the barbarian at
        // exactly 1 health and names itself on the action bar.
        barbarian.m_21153_(5F);
        barbarian.m_6469_(barbarian.m_269291_().m_269264_(), 50F);
        assertEquals(1F, barbarian.m_21223_(), 1e-4);
        assertTrue(barbarian.actionBar.getString().contains("Diehard"));
        barbarian.f_19802_ = 0;
        barbarian.m_6469_(barbarian.m_269291_().m_269264_(), 50F);
        assertFalse(barbarian.m_6084_(), "the pool is spent: the next killing blow lands");
    }

    @Test
    void ferocityEndsWhenItsWindowRunsOut() throws IOException {
        Path pack = Files.createTempDirectory("pathcraft-ferocity");
        Path race = pack.resolve("data/pathcraft/pathcraft/races/half_orc.json");
        Files.createDirectories(race.getParent());
        // Two uses a rest, so the blow that ends the window could spend the second.
        Files.writeString(race, new String(FeatEventsTest.class.getResourceAsStream(
                "/data/pathcraft/pathcraft/races/half_orc.json").readAllBytes())
                .replace("{\"type\":\"pathcraft:orc_ferocity\"}", "{\"type\":\"pathcraft:orc_ferocity\",\"uses_per_rest\":2}"));
        ServerPlayer orc = Game.newPlayer("FerociousOrc");
        // The property is set before the reload below, which then reads races from the temporary
        // pack. The finally block clears it and reloads again, so later tests get the bundled data
        // back even when an assertion fails.
        System.setProperty("pathcraft.dataDir", pack.toString());
        try {
            Game.as(orc, "reload");
            Game.as(orc, "pathcraft character FerociousOrc build half_orc barbarian 1");
            orc.m_36324_().m_38705_(10); // too hungry to heal by itself
            orc.m_6469_(orc.m_269291_().m_269264_(), 50F);
            assertEquals(1F, orc.m_21223_(), 1e-4);
            // Too hungry to heal, the orc stays at 1 health until the window ends within these 130
            // ticks, and that end alone must drop it.
            Game.session().tick(130);
            assertFalse(orc.m_6084_(), "the window ran out: the orc falls");
        } finally {
            System.clearProperty("pathcraft.dataDir");
            Game.as(orc, "reload");
        }
    }

    @Test
    void aPiglinsGrudgeOutlastsTheGamesMemoryOfItsAttacker() {
        ServerPlayer walker = Game.newPlayer("GoldWalker");
        Game.as(walker, "pathcraft character GoldWalker build human druid 1");
        walker.m_150109_().m_6836_(0, new ItemStack(Items.f_42417_));
        walker.m_6034_(2200.5, 64, 0.5);
        Piglin piglin = EntityType.f_20511_.m_20615_(walker.m_9236_());
        piglin.m_6034_(2201.5, 64, 0.5);
        walker.m_9236_().m_7967_(piglin);
        walker.m_5706_(piglin);
        piglin.m_6274_().m_21879_(MemoryModuleType.f_26334_, walker.m_20148_()); // the anger the hit stirs
        Game.session().tick(200);
        assertTrue(piglin.m_6274_().m_21952_(MemoryModuleType.f_26334_).isPresent(), "hurt 200 ticks ago: the grudge stands");
        // 200 plus 450 makes 650 ticks since the hit, past the 600 named in the message, so by now
        // the gold must have cleared the grudge.
        Game.session().tick(450);
        assertTrue(piglin.m_6274_().m_21952_(MemoryModuleType.f_26334_).isEmpty(), "past 600 ticks the gold calms it");
    }
}
