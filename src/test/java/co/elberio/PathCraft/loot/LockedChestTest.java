/*
 * Places a chest at x 14000, gives it a loot table and seed, and locks it before any player
 * arrives, so both characters face the same lock. The use helper posts a right-click-block event
 * on the Forge bus and returns whether a handler canceled it, which is how the test sees the lock
 * taking a click. The fighter's click is canceled and the lock stays. The level 10 rogue's click
 * starts a timed job, and after 400 ticks the lock is gone, the chest menu is open and the loot
 * has been rolled. From then on the chest no longer cancels clicks.
 */
package co.elberio.PathCraft.loot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.world.Locks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** A locked chest holds its loot back; only a character who can open locks gets in. */
class LockedChestTest {

    /**
     * Builds a hit on the block's centre on its top face and posts it. The session then ticks once
     * before the canceled flag is returned, so callers that inspect the world see it after the
     * click.
     */
    private static boolean use(ServerPlayer player, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND,
                pos, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        MinecraftForge.EVENT_BUS.post(event);
        Game.session().tick(1);
        return event.isCanceled();
    }

    @Test
    void lockRefusesTheUnskilledAndOpensForARogue() {
        ServerLevel level = (ServerLevel) Game.player().m_9236_();
        BlockPos pos = new BlockPos(14000, 64, 0);
        level.m_46597_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("chest")).m_49966_());
        ((RandomizableContainerBlockEntity) level.m_7702_(pos)).m_59626_(
                new ResourceLocation("minecraft", "chests/jungle_temple_dispenser"), 42L);
        Locks.lock(level, pos, 15);
        // Locks.closed returning a present value is the test for "still locked" throughout.
        assertTrue(Locks.closed(level, pos, level.m_213780_()).isPresent());

        ServerPlayer fighter = Game.newPlayer("LockFighter");
        // The build command sets class and level, and the level 3 fighter is expected to be
        // refused.
        Game.as(fighter, "pathcraft character LockFighter build human fighter 3");
        fighter.m_6034_(14000.5, 64, 1.5);
        assertTrue(use(fighter, pos), "the lock takes the click");
        assertTrue(Locks.closed(level, pos, level.m_213780_()).isPresent(), "still locked");

        ServerPlayer rogue = Game.newPlayer("LockRogue");
        Game.as(rogue, "pathcraft character LockRogue build human rogue 10");
        rogue.m_6034_(14000.5, 64, 1.5);
        // The rogue's canceled flag is not checked here; the assertions that follow read the state
        // once the timed job has run.
        use(rogue, pos);
        Game.session().tick(400); // a take 20 is a timed job
        assertFalse(Locks.closed(level, pos, level.m_213780_()).isPresent(), "picked open");
        // f_36096_ being a ChestMenu shows that the pick ended with the chest opened for the
        // rogue.
        assertTrue(rogue.f_36096_ instanceof ChestMenu, "the picked chest opens for the rogue");
        // With the LootTable key gone from the saved data, the table has been rolled into the
        // inventory rather than left pending.
        assertFalse(((RandomizableContainerBlockEntity) level.m_7702_(pos)).m_187482_().m_128441_("LootTable"),
                "its loot is rolled as it opens");
        rogue.m_6915_();
        // With the lock gone, the same fighter whose first click was canceled now passes through
        // uncanceled.
        assertFalse(use(fighter, pos), "an open lock leaves the chest to its own use");
    }
}
