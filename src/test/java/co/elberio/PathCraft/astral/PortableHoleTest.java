/*
 * Uses the portable hole on a floor block and watches the astral plane's keys. With no solid
 * floor, nothing is added. With stone laid around the block, the use returns CONSUME, adds a new
 * key starting with hole: and stands a portal within 3 blocks of the floor. A sneaking use after
 * the cooldown removes that key within 200 ticks. The keys read before any use are the baseline,
 * so keys already present do not count.
 */
package co.elberio.PathCraft.astral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.item.PathCraftItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * The portable hole opens a link to its own astral pocket on a 2×2 floor and is put away again. The astral
 * plane rides on Immersive Portals, so this runs when the run names imm_ptl_core in pathcraft.mods.
 */
class PortableHoleTest {

    /**
     * Puts the hole in the main hand and calls its use-on directly, with a hit half a block above
     * the floor block's center on its top face, returning the result for the caller to check.
     */
    private static InteractionResult click(ServerPlayer player, ItemStack hole, BlockPos floor) {
        player.m_21008_(InteractionHand.MAIN_HAND, hole);
        return hole.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(floor).m_82520_(0, 0.5, 0), Direction.UP, floor, false)));
    }

    @Test
    void holeOpensOnAFloorAndIsPutAway() {
        // Skips rather than fails when Immersive Portals is not loaded.
        assumeTrue(ModList.get().isLoaded("imm_ptl_core"), "the astral plane needs Immersive Portals");
        ServerPlayer player = Game.newPlayer("HoleUser");
        player.m_6034_(10000.5, 64, 0.5);
        ItemStack hole = new ItemStack(PathCraftItems.WONDROUS_TOOLS.get("portable_hole").get());
        BlockPos floor = new BlockPos(10002, 63, 0);
        AstralPlane plane = AstralPlane.get(player.f_8924_);
        List<String> before = plane.keys();

        click(player, hole, floor);
        assertEquals(before, plane.keys(), "no floor: nothing opens");

        // Lays stone on the 3x3 square centered on the clicked block, which covers every 2x2 floor
        // that includes it.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            player.m_9236_().m_46597_(floor.m_7918_(dx, 0, dz),
                    ForgeRegistries.BLOCKS.getValue(new ResourceLocation("stone")).m_49966_());
        assertEquals(InteractionResult.CONSUME, click(player, hole, floor));
        // The new link is the first key absent from the baseline that starts with hole:; when none
        // exists, the failure lists all current keys.
        String link = plane.keys().stream().filter(k -> !before.contains(k) && k.startsWith("hole:"))
                .findFirst().orElseThrow(() -> new AssertionError("no hole link: " + plane.keys()));
        assertTrue(!player.m_9236_().m_6443_(Portal.class, new AABB(floor).m_82400_(3), p -> true).isEmpty(),
                "a portal stands in the floor");

        Game.session().tick(25); // the cooldown
        player.m_20260_(true);
        click(player, hole, floor);
        player.m_20260_(false);
        // The removal is asserted only after 200 ticks have passed, not right after the click.
        Game.session().tick(200);
        assertFalse(plane.has(link), "sneaking puts the hole away");
    }
}
