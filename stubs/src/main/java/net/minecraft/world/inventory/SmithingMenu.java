// Stand-in for Minecraft 1.20.1: SmithingMenu, template, base and addition slots; the result comes from the server's
// smithing recipes, and taking it uses one of each input (after the result's onCraftedBy).
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

public class SmithingMenu extends AbstractContainerMenu {
    private static final MenuType<SmithingMenu> TYPE = new MenuType<>((id, inv) -> new SmithingMenu(id, inv, ContainerLevelAccess.f_39287_));

    private final Player player;
    private final SimpleContainer inputSlots = new SimpleContainer(3) {
        @Override
        public void m_6596_() {
            m_6199_(this);
        }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public SmithingMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(TYPE, id);
        this.player = inventory.f_35978_;
        m_38897_(new Slot(inputSlots, 0, 8, 48));
        m_38897_(new Slot(inputSlots, 1, 26, 48));
        m_38897_(new Slot(inputSlots, 2, 44, 48));
        m_38897_(new Slot(resultSlots, 0, 98, 48) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public void m_142406_(Player taker, ItemStack stack) {
                // Inputs are used up without awarding the recipe or playing the smithing sound,
                // unlike vanilla.
                stack.m_41720_().m_7836_(stack, taker.m_9236_(), taker);
                for (int i = 0; i < 3; i++) {
                    ItemStack input = inputSlots.m_8020_(i);
                    if (!input.m_41619_()) {
                        input.m_41774_(1);
                        inputSlots.m_6836_(i, input.m_41619_() ? ItemStack.f_41583_ : input);
                    }
                }
            }
        });
        addPlayerSlots(inventory, 8, 84);
    }

    /** What the inputs make by the server's smithing recipes (nothing on the client side). */
    private ItemStack result() {
        // Empty on the client here, unlike vanilla, which works out the result on both sides.
        if (!(player.m_9236_() instanceof ServerLevel level)) return ItemStack.f_41583_;
        Optional<SmithingTransformRecipe> recipe = level.m_7465_().m_44015_(RecipeType.f_44113_, inputSlots, level);
        return recipe.map(r -> r.m_5874_(inputSlots, level.m_9598_())).orElse(ItemStack.f_41583_);
    }

    @Override
    public void m_6199_(net.minecraft.world.Container container) {
        if (container == inputSlots) {
            resultSlots.m_6836_(0, result());
        }
        super.m_6199_(container);
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always true, since access is ignored, unlike vanilla, which checks that the smithing
        // table still stands within reach.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(player, index, stack -> index < 4 ? m_38903_(stack, 4, 40, index == 3) : m_38903_(stack, 0, 3, false), index == 3);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < 3; i++) {
            ItemStack stack = inputSlots.m_8016_(i);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }
}
