/*
 * Healer's kit item whose durability counts its remaining uses. Using it on a creature or in the
 * air both go to HealerKit.use on the server, which is passed the kit's stack. On the client, or
 * for a player that is not a ServerPlayer, it reports success without acting. On the server, only
 * the result of HealerKit.use decides success or failure.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.skills.HealerKit;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The healer's kit: sixteen uses. */
public final class HealersKitItem extends Item {

    /** Uses before the kit is spent, kept as its durability. */
    public static final int USES = 16;

    public HealersKitItem() {
        // Giving the item a max damage makes its stacks damageable, and vanilla then limits them
        // to a stack size of one.
        super(new Item.Properties().m_41503_(USES));
    }

    /** Uses the kit on another creature. */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player,
                                     LivingEntity target,
                                     InteractionHand hand) {
        // Only a server player applies the kit; every other case returns success without calling
        // HealerKit.
        if (player.m_9236_().f_46443_ || !(player instanceof ServerPlayer user)) {
            return InteractionResult.SUCCESS;
        }
        // Only a USED result counts as success, and any other result fails the interaction.
        return HealerKit.use(user, target, stack) == HealerKit.Result.USED
            ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_ || !(player instanceof ServerPlayer user)) {
            // Returns a holder built from the client-side flag, leaving the kit untouched.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // When used in the air, the user is both the healer and the target.
        return HealerKit.use(user, user, stack) == HealerKit.Result.USED
            ? InteractionResultHolder.m_19090_(stack)
            : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        // The tooltip line is the same for every stack, whatever uses remain.
        tooltip.add(Component.m_237115_("pathcraft.kit.tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
