/*
 * Exercises how play turns into levels for human fighters. Kills, a goal advancement and a spawner
 * break add XP to the PlayerCharacter. With auto level off, levels wait until TAKE_LEVELS claims
 * them all at once. OPTIONS can name the next class and turn auto level on, but the server's
 * AUTO_LEVEL setting can still hold levels back. AMEND_LEVEL swaps one earlier level's choices and
 * is refused as a whole when the result fails validation.
 */
package co.elberio.PathCraft.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions.Action;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.CharacterSheet;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.FrameType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

/** Kill, spawner and advancement XP, auto level and TAKE_LEVELS, AMEND_LEVEL, next class through OPTIONS. */
class ProgressTest {

    /**
     * Removes every player whose name starts with Progress after each test, copying the list first
     * because leaving changes it.
     */
    @AfterEach
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Progress")) server.leavePlayer(q);
        }
    }

    /**
     * Quick-builds a human fighter at the given level and requires no build errors.
     */
    private static ServerPlayer fighter(String name, int level) {
        ServerPlayer p = Game.newPlayer(name);
        assertEquals(List.of(), CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:fighter", level));
        return p;
    }

    /**
     * Spawns a zombie in the player's level, 2 blocks along x from the player.
     */
    private static Zombie zombie(ServerPlayer near) {
        Zombie z = EntityType.f_20501_.m_20615_(near.m_9236_());
        z.m_6034_(near.m_20185_() + 2, near.m_20186_(), near.m_20189_());
        near.m_9236_().m_7967_(z);
        return z;
    }

    @Test
    void killsAndAdvancementsPayXpThatLevelsWaitOrAreTaken() {
        ServerPlayer p = fighter("ProgressKiller", 1);
        PlayerCharacter pc = CharacterEvents.of(p);
        assertFalse(pc.autoLevel());
        Zombie mine = zombie(p);
        // All 1000 points of damage come from a source tied to the player, so the player alone did
        // the killing.
        mine.m_6469_(p.m_269291_().m_269104_(p, p), 1000);
        assertTrue(mine.m_21224_());
        long afterKill = pc.xp();
        assertTrue(afterKill > 0, "a zombie pays its killer");
        Zombie theirs = zombie(p);
        // The player deals just 1 point. After 11 ticks, another source finishes the zombie with
        // 1000 points, leaving the player far under half the damage.
        theirs.m_6469_(p.m_269291_().m_269104_(p, p), 1);
        assertTrue(theirs.m_21223_() < theirs.m_21233_());
        Game.session().tick(11);
        theirs.m_6469_(p.m_269291_().m_269264_(), 1000);
        assertTrue(theirs.m_21224_());
        assertEquals(afterKill, pc.xp(), "under half the damage pays nothing");
        // A goal-framed advancement pays 225 XP.
        MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(p,
                new Advancement(new ResourceLocation("minecraft", "story/mine_stone"), new DisplayInfo(FrameType.GOAL))));
        assertEquals(afterKill + 225, pc.xp());
        // An advancement with no display info, like this recipe unlock, pays nothing.
        MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(p,
                new Advancement(new ResourceLocation("minecraft", "recipes/misc/stick"), null)));
        assertEquals(afterKill + 225, pc.xp(), "a recipe unlock pays nothing");

        assertEquals(1, pc.sheet().level(), "levels wait to be taken");
        // With 6000 more XP, the level 1 fighter has 4 levels waiting. TAKE_LEVELS takes all of
        // them, bringing the sheet to level 5, and a second call finds none.
        CharacterProgress.addXp(p, 6000);
        assertEquals(4, CharacterProgress.pendingLevels(pc));
        assertEquals(List.of("took 4 level(s)"), CharacterActions.handle(p, Action.TAKE_LEVELS, new CompoundTag()).messages());
        assertEquals(5, pc.sheet().level());
        assertEquals(List.of("no level is waiting"), CharacterActions.handle(p, Action.TAKE_LEVELS, new CompoundTag()).messages());
    }

    @Test
    void optionsChooseTheNextClassAndAutoLevel() {
        ServerPlayer p = fighter("ProgressOptions", 2);
        PlayerCharacter pc = CharacterEvents.of(p);
        CompoundTag bad = new CompoundTag();
        // The bad request also turns auto_level on; the false read afterwards shows the whole
        // request was dropped, not just the unknown class.
        bad.m_128359_("next_class", "pathcraft:nosuchclass");
        bad.m_128379_("auto_level", true);
        assertEquals(List.of("there is no class pathcraft:nosuchclass"), CharacterActions.handle(p, Action.OPTIONS, bad).messages());
        assertFalse(pc.autoLevel(), "a refused request saves nothing");
        CompoundTag options = new CompoundTag();
        options.m_128359_("next_class", "pathcraft:rogue");
        options.m_128379_("auto_level", true);
        assertTrue(CharacterActions.handle(p, Action.OPTIONS, options).ok());
        // With auto level on, 1000 XP raises the level 2 fighter to level 3, and that new level
        // goes to rogue as the options named.
        CharacterProgress.addXp(p, 1000);
        assertEquals(Map.of("pathcraft:fighter", 2, "pathcraft:rogue", 1), CharacterService.compiled(p).classLevels());
        // With the server setting off, 2000 more XP still leaves the sheet at level 3; the setting
        // is restored in finally.
        PathCraftConfig.AUTO_LEVEL.set(false);
        try {
            CharacterProgress.addXp(p, 2000);
            assertEquals(3, pc.sheet().level(), "the server's setting holds the level back");
        } finally {
            PathCraftConfig.AUTO_LEVEL.set(true);
        }
    }

    @Test
    void amendLevelReplacesOneLevelsChoiceAndRevalidates() {
        ServerPlayer p = fighter("ProgressAmend", 3);
        PlayerCharacter pc = CharacterEvents.of(p);
        // Index 1 in the list is character level 2, the number that AMEND_LEVEL is given below.
        CharacterSheet.LevelChoice second = pc.sheet().levels().get(1);
        assertFalse(second.ranks().isEmpty());
        CharacterSheet.LevelChoice unranked = new CharacterSheet.LevelChoice(second.classId(), second.favored(), Map.of(),
                second.feats(), second.abilityIncrease(), second.spells(), second.talents());
        assertTrue(CharacterActions.handle(p, Action.AMEND_LEVEL, CharacterActions.amendData(2, unranked)).ok());
        assertEquals(Map.of(), pc.sheet().levels().get(1).ranks());
        // A level 3 character has no level 4 to amend, whatever the choice sent.
        assertEquals(List.of("there is no level 4 to change"),
                CharacterActions.handle(p, Action.AMEND_LEVEL, CharacterActions.amendData(4, second)).messages());
        // Raising every rank of level 2 by 5 fails validation, and the earlier amendment with no
        // ranks stays in place.
        CharacterSheet.LevelChoice doubled = new CharacterSheet.LevelChoice(second.classId(), second.favored(),
                second.ranks().entrySet().stream().collect(java.util.stream.Collectors.toMap(Map.Entry::getKey, e -> e.getValue() + 5)),
                second.feats(), second.abilityIncrease(), second.spells(), second.talents());
        assertFalse(CharacterActions.handle(p, Action.AMEND_LEVEL, CharacterActions.amendData(2, doubled)).ok());
        assertEquals(Map.of(), pc.sheet().levels().get(1).ranks(), "a refused amendment changes nothing");
    }

    @Test
    void breakingAZombieSpawnerPaysOnce() {
        ServerPlayer p = fighter("ProgressBreaker", 1);
        PlayerCharacter pc = CharacterEvents.of(p);
        BlockPos pos = new BlockPos(15000, 64, 0);
        String set = "setblock 15000 64 0 minecraft:spawner{SpawnData:{entity:{id:\"minecraft:zombie\"}}}";
        // The same command places an identical spawner at the same spot both times, so the second
        // break must pay nothing.
        Game.as(p, set);
        assertTrue(p.f_8941_.m_9280_(pos));
        long paid = pc.xp();
        assertTrue(paid > 0, "a zombie spawner pays its breaker");
        Game.as(p, set);
        assertTrue(p.f_8941_.m_9280_(pos));
        assertEquals(paid, pc.xp(), "a spawner is paid once");
    }
}
