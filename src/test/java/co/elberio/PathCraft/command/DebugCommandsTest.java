/*
 * Runs the debug commands and checks their printed text. One test reads a stat block for the
 * player and for a zombie, a two-line contest between them and the area level, then a wizard's
 * stat block after a rebuild. The other test covers entities that have no numbers or are not
 * living. The area check takes one of two branches, depending on whether levelledworld is loaded.
 * Players whose names start with "Debug" are removed after each test, and spawned entities are
 * removed at the end of each test.
 */
package co.elberio.PathCraft.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** /pathcraft debug area|contest|statblock. */
class DebugCommandsTest {

    @AfterEach
    void leave() {
        var server = Game.session().server;
        // The player list is copied first because leavePlayer changes the list that is being
        // walked.
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Debug")) server.leavePlayer(q);
        }
    }

    /**
     * Places the entity 2 blocks along the first coordinate from the player and adds it to the
     * player's level; the generic return keeps the caller's type, so an ItemEntity stays an
     * ItemEntity.
     */
    private static <T extends Entity> T spawn(ServerPlayer near, T entity) {
        entity.m_6034_(near.m_20185_() + 2, near.m_20186_(), near.m_20189_());
        near.m_9236_().m_7967_(entity);
        return entity;
    }

    @Test
    void statBlocksContestAndArea() {
        ServerPlayer p = Game.newPlayer("DebugUser");
        Game.as(p, "pathcraft character DebugUser build human fighter 3");
        Entity zombie = spawn(p, EntityType.f_20501_.m_20615_(p.m_9236_()));
        // With no target the stat block is the caller's own.
        String self = Game.text(Game.as(p, "pathcraft debug statblock"));
        assertTrue(self.contains("level 3 Human Fighter 3") && self.contains("BAB        +3"), self);
        String block = Game.text(Game.as(p, "pathcraft debug statblock " + zombie.m_20148_()));
        assertTrue(block.contains("CR 1/2") && block.contains("(undead)") && block.contains("  AC "), block);
        // The zombie's attack figure is checked exactly at -0.57, so any change to how mob stats
        // are read shows up here.
        assertTrue(block.contains("attack -0.57"), block);
        String contest = Game.text(Game.as(p, "pathcraft debug contest " + zombie.m_20148_()));
        // A contest between the caller and the zombie prints exactly two lines.
        assertTrue(contest.lines().count() == 2, contest);
        if (net.minecraftforge.fml.ModList.get().isLoaded("levelledworld")) { // its host links it over IMC
            // The player is moved 2560 blocks from spawn on the first coordinate; the expected
            // text pairs that with distance 10.00, which with base 1.00 gives area level 11.
            net.minecraft.core.BlockPos spawn = p.m_284548_().m_220360_();
            p.m_6034_(spawn.getX() + 2560.5, p.m_20186_(), spawn.getZ() + 0.5);
            String area = Game.text(Game.as(p, "pathcraft debug area"));
            assertTrue(area.contains("Area level 11 (base 1.00, distance 10.00)"), area);
        } else {
            assertTrue(Game.text(Game.as(p, "pathcraft debug area")).contains("LevelledWorld is not linked"));
        }
        // Building again replaces the fighter sheet, so the next bare stat block is the level 1
        // wizard's, with melee -1 and ranged +2.
        Game.as(p, "pathcraft character DebugUser build human wizard 1");
        String wizard = Game.text(Game.as(p, "pathcraft debug statblock"));
        assertTrue(wizard.contains("melee -1   ranged +2"), wizard);
        zombie.m_146870_();
    }

    @Test
    void entitiesWithoutNumbersAreNamedAsSuch() {
        ServerPlayer p = Game.newPlayer("DebugNone");
        Entity stand = spawn(p, EntityType.f_20529_.m_20615_(p.m_9236_()));
        String none = Game.text(Game.as(p, "pathcraft debug statblock " + stand.m_20148_()));
        // An armor stand is living but has no mob_stats file, and the reply names its id.
        assertTrue(none.contains("minecraft:armor_stand has no mob_stats file"), none);
        // An item entity is not living, so statblock refuses it and contest refuses it as either
        // side.
        ItemEntity item = spawn(p, new ItemEntity(p.m_9236_(), 0, 0, 0, new ItemStack(Items.f_42398_)));
        assertTrue(Game.text(Game.as(p, "pathcraft debug statblock " + item.m_20148_())).contains("is not a living entity"));
        assertTrue(Game.text(Game.as(p, "pathcraft debug contest " + item.m_20148_())).contains("Both sides of a contest must be living entities"));
        stand.m_146870_();
        item.m_146870_();
    }
}
