/*
 * Compares anvil repairs of the same worn diamond sword with one diamond, once by a player with no
 * character and once by a level 20 dwarf fighter. The skilled repair must cost fewer levels, yet
 * more than zero, and leave less damage.
 */
package co.elberio.PathCraft.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A trained smith's anvil work costs fewer levels and restores more durability. */
class AnvilTest {

    /** Repairs a badly worn diamond sword with one diamond; returns {cost, damage left}. */
    private static int[] repair(ServerPlayer player) {
        // The anvil menu is opened at a fixed position apart from the other tests.
        player.m_5893_(new SimpleMenuProvider((id, inventory, p) -> new AnvilMenu(id, inventory,
                ContainerLevelAccess.m_39289_(p.m_9236_(), new BlockPos(8000, 64, 0))), Component.m_237113_("Repair")));
        AnvilMenu menu = (AnvilMenu) player.f_36096_;
        ItemStack sword = new ItemStack(Items.f_42388_);
        // Damage set to the maximum minus 10, leaving ten durability.
        sword.m_41721_(sword.m_41776_() - 10);
        sword.m_41784_().m_128405_("RepairCost", 15); // worked on before: an expensive job
        menu.m_38853_(0).m_5852_(sword);
        menu.m_38853_(1).m_5852_(new ItemStack(Items.f_42415_));
        // Read before the slots are emptied: the job's cost and the damage on the output stack.
        int[] out = {menu.m_39028_(), menu.m_38853_(2).m_7993_().m_41773_()};
        // Empties the inputs before closing so each call starts with nothing left over.
        menu.m_38853_(0).m_5852_(ItemStack.f_41583_);
        menu.m_38853_(1).m_5852_(ItemStack.f_41583_);
        player.m_6915_();
        return out;
    }

    @Test
    void smithingSkillCutsCostAndRestoresMore() {
        int[] plain = repair(Game.newPlayer("AnvilPlain"));
        ServerPlayer smith = Game.newPlayer("AnvilSmith");
        Game.as(smith, "pathcraft character AnvilSmith build dwarf fighter 20");
        int[] skilled = repair(smith);
        // Above zero so a cost that never came out, or a free job, doesn't pass.
        assertTrue(skilled[0] > 0 && skilled[0] < plain[0], "fewer levels: " + skilled[0] + " vs " + plain[0]);
        assertTrue(skilled[1] < plain[1], "more durability comes back");
    }
}
