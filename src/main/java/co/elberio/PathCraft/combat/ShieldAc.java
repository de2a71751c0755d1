package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.item.Enhancement;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

/**
 * AC granted by held shields: a base bonus plus the shield's enhancement.
 */
public final class ShieldAc {

    /** A shield's own base AC bonus, before enhancement. */
    public static final int BASE = 2;

    /** A shield's AC bonus: its base plus enhancement; zero for anything else. */
    public static int of(ItemStack stack) {
        // Items that are not shields give 0, not BASE. A shield with a +1 enhancement gives 3.
        return stack.m_41720_() instanceof ShieldItem ? BASE + Enhancement.of(stack) : 0;
    }

    /** The best shield AC bonus across both hands. */
    public static int bonus(Player player) {
        // Two shields do not stack; only the larger bonus counts.
        return Math.max(of(player.m_21205_()), of(player.m_21206_()));
    }

    private ShieldAc() {
    }
}
