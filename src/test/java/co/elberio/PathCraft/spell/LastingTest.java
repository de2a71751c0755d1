/*
 * Tests spells whose effects stay in the world for a time and then undo themselves. Entangle and
 * forcecage place temporary blocks that TempBlocks tracks and later restores, and alarm registers
 * a zone in Zones that warns the caster when a hostile steps in. Each test notes the world state,
 * waits out the casting time and checks the change. It then waits out the duration and checks the
 * change is gone. The two helpers count one kind of block in a fixed box around a spot.
 */
package co.elberio.PathCraft.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Spells that leave something in the world for a while - temporary blocks (entangle, forcecage) and warding zones (alarm). */
class LastingTest {

    /**
     * Counts Blocks.f_50033_ blocks in the cube of half-width r around at. With r = 3 that is 7 ×
     * 7 × 7 = 343 positions.
     */
    private static int cobwebsNear(ServerLevel level, BlockPos at, int r) {
        int n = 0;
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-r, -r, -r), at.m_7918_(r, r, r))) {
            if (level.m_8055_(pos).m_60713_(Blocks.f_50033_)) n++;
        }
        return n;
    }

    /**
     * Counts iron_bars in a box 7 wide, 7 deep and 7 tall (from 2 below to 4 above at). Blocks are
     * matched by registry key.
     */
    private static int bars(ServerLevel level, BlockPos at) {
        int n = 0;
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-3, -2, -3), at.m_7918_(3, 4, 3))) {
            if (new ResourceLocation("iron_bars").equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_()))) n++;
        }
        return n;
    }

    @Test
    void entanglePlacesTemporaryBlocksThatAreRestoredWhenTheyRunOut() {
        ServerPlayer p = CastTest.caster("Weaver", 6000, "human druid 1", "entangle");
        ServerLevel level = (ServerLevel) p.m_9236_();
        LivingEntity mob = CastTest.creeperAt(p, 5);
        BlockPos at = mob.m_20183_();
        // TempBlocks.count covers the whole level, so the test compares against the count before
        // casting and ignores blocks left by other tests.
        int before = TempBlocks.count(level);
        Game.as(p, "pathcraft cast entangle");
        Game.session().tick(25);
        int placed = TempBlocks.count(level) - before;
        // Entangle places at most 9 blocks, and every one must fall inside the 3-block cube around
        // the mob.
        assertTrue(placed > 0 && placed <= 9, "max_blocks 9, placed " + placed);
        assertEquals(placed, cobwebsNear(level, at, 3));
        Game.session().tick(6 * 20 + 40); // 6 s per caster level, checked once a second
        assertEquals(0, cobwebsNear(level, at, 3), "the cobwebs are gone again");
        // The level-wide count returns to its earlier value, so every placed block was both
        // restored and dropped from tracking.
        assertEquals(before, TempBlocks.count(level));
        mob.m_146870_();
    }

    @Test
    void forcecageWallsTheTargetInWithIronBars() {
        ServerPlayer p = CastTest.caster("Jailer", 6200, "human wizard 13", "forcecage");
        ServerLevel level = (ServerLevel) p.m_9236_();
        LivingEntity mob = CastTest.creeperAt(p, 5);
        Game.as(p, "pathcraft cast forcecage");
        Game.session().tick(25);
        // The bars are counted around the mob's own block position, which the cage surrounds.
        assertTrue(bars(level, mob.m_20183_()) > 0, "the cage stands");
        // Within 60 more ticks (85 after the cast began) every bar is gone again.
        Game.session().tick(60);
        assertEquals(0, bars(level, mob.m_20183_()), "and is gone again");
        mob.m_146870_();
    }

    @Test
    void alarmWardRingsForAHostileThatStepsIn() {
        ServerPlayer p = CastTest.caster("Warden", 6100, "human wizard 1", "alarm");
        ServerLevel level = (ServerLevel) p.m_9236_();
        // The mob starts 40 blocks away, so it sets nothing off while the ward is being laid.
        LivingEntity mob = CastTest.creeperAt(p, 40);
        BlockPos aimed = BlockPos.m_274561_(p.m_20185_(), 65, p.m_20189_() + 3); // the ward is laid where the caster looks
        // Stone is placed where the ward goes and replaced with Blocks.f_50016_ at the end of the
        // test.
        level.m_46597_(aimed, Blocks.STONE.m_49966_());
        int zones = Zones.count(level);
        Game.as(p, "pathcraft cast alarm");
        // At 45 ticks the full-round cast is still running. Ten more (55 in all) complete it,
        // adding exactly one zone.
        Game.session().tick(45);
        assertEquals(zones, Zones.count(level), "a full-round cast is still under way");
        Game.session().tick(10);
        assertEquals(zones + 1, Zones.count(level));
        Game.session().tick(20);
        // The action bar may still be null if nothing was ever shown, and that counts as no alarm
        // too.
        assertTrue(p.actionBar == null || !p.actionBar.getString().startsWith("Alarm!"));
        // Moving the mob to 2 blocks beside the caster puts it inside the ward, and within 20
        // ticks the ward reports it.
        mob.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        Game.session().tick(20);
        assertTrue(p.actionBar.getString().startsWith("Alarm!"), p.actionBar.getString());
        mob.m_146870_();
        level.m_46597_(aimed, Blocks.f_50016_.m_49966_());
    }
}
