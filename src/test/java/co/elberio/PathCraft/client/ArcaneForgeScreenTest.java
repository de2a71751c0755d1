/*
 * Checks that the arcane forge screen rebuilds its rows when the client's copy of the character
 * changes, and not only when a slot changes. The test opens the forge right after the server
 * raises the wizard to level 5, before the sync arrives. It puts a masterwork sword in slot 0,
 * first sees the feat refusal, and then sees the enhance row once the client has caught up. It
 * runs as the client through AsClient and removes the block and the player at the end.
 */
package co.elberio.PathCraft.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.forge.ArcaneForgeBlockEntity;
import co.elberio.PathCraft.forge.ArcaneForgeMenu;
import co.elberio.PathCraft.forge.PathCraftForge;
import co.elberio.PathCraft.item.Masterwork;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.ClientControl;
import net.minecraftforge.network.NetworkHooks;

/** The arcane forge screen's rows follow the client's character, not only the slots. */
class ArcaneForgeScreenTest {

    @Test
    void aForgeOpenedJustAfterTakingTheFeatCatchesUp() {
        ServerPlayer p = Game.newPlayer("ScreenSmith");
        AsClient.run(p, () -> {
            // Starts at level 3 and waits 20 ticks, so the client holds a copy without the feat.
            Game.as(p, "pathcraft character ScreenSmith build human wizard 3");
            Game.session().tick(20);
            BlockPos pos = p.m_20183_().m_7918_(1, 0, 0);
            p.m_9236_().m_46597_(pos, PathCraftForge.FORGE_BLOCK.get().m_49966_());
            // a level-5 build holds Craft Magic Arms and Armor; the forge opens before the client hears of it
            p.f_8924_.m_129892_().m_230957_(p.m_20203_(), "pathcraft character ScreenSmith build human wizard 5");
            // Opens the menu straight from the forge's block entity, with no block click.
            NetworkHooks.openScreen(p, (ArcaneForgeBlockEntity) p.m_9236_().m_7702_(pos), pos);
            ItemStack sword = new ItemStack(Items.f_42383_);
            Masterwork.mark(sword);
            ((ArcaneForgeMenu) p.f_36096_).m_38853_(0).m_5852_(sword);
            // One tick later, the client copy is still the level-3 one, so the row shows the feat
            // refusal.
            Game.session().tick(1);
            assertTrue(String.join("\n", ClientControl.printScreen()).contains("You lack the feat for this."));
            // Twenty ticks let the level-5 sheet reach the client, and the screen must switch to
            // the enhance row with no new slot change.
            Game.session().tick(20);
            String screen = String.join("\n", ClientControl.printScreen());
            assertTrue(screen.contains("Enhance to +1"), screen);
            assertFalse(screen.contains("You lack the feat for this."), screen);
            // Closes the menu and removes the forge block, so later tests find neither.
            p.m_6915_();
            p.m_9236_().m_7471_(pos, false);
        });
        Game.session().server.leavePlayer(p);
    }
}
