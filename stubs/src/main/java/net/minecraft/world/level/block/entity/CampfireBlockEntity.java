// Stand-in for Minecraft 1.20.1: CampfireBlockEntity, a campfire's four cooking spots and their progress.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CampfireBlockEntity extends BlockEntity implements net.minecraft.world.Clearable {
    private final ItemStack[] items = new ItemStack[4];
    private final int[] cookingProgress = new int[4];
    private final int[] cookingTime = new int[4];

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CAMPFIRE, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public List<ItemStack> m_59065_() { return Arrays.asList(items); }

    /** The campfire recipe for the stack, when a spot is free. */
    public Optional<CampfireCookingRecipe> m_59051_(ItemStack stack) {
        if (Arrays.stream(items).noneMatch(ItemStack::m_41619_) || !(f_58857_ instanceof ServerLevel level)) return Optional.empty();
        return level.m_7465_().m_44015_(RecipeType.f_44111_, new SimpleContainer(stack), level);
    }

    /** One cooking tick: each spot's progress goes up; a finished item is dropped as its recipe's result. */
    public static void m_155306_(Level level, BlockPos pos, BlockState state, CampfireBlockEntity fire) {
        // Vanilla runs this tick only while lit and has a separate unlit tick that lowers
        // progress, but this stub has no unlit tick.
        for (int i = 0; i < fire.items.length; i++) {
            ItemStack food = fire.items[i];
            if (food.m_41619_()) continue;
            if (++fire.cookingProgress[i] < fire.cookingTime[i]) continue;
            fire.items[i] = ItemStack.f_41583_;
            if (level instanceof ServerLevel sl) {
                // The result is a copy of the recipe's listed output, whereas vanilla assembles it
                // from the cooked item and also sends a block update.
                ItemStack result = sl.m_7465_().m_44015_(RecipeType.f_44111_, new SimpleContainer(food), sl)
                        .map(r -> r.m_8043_(sl.m_9598_()).m_41777_()).orElse(food);
                Containers.m_18992_(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, result);
            }
            fire.m_6596_();
        }
    }

    public void m_6211_() { Arrays.fill(items, ItemStack.f_41583_); }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        net.minecraft.world.ContainerHelper.loadAllItems(tag, items);
        int[] progress = tag.m_128465_("CookingTimes"), total = tag.m_128465_("CookingTotalTimes");
        System.arraycopy(progress, 0, cookingProgress, 0, Math.min(4, progress.length));
        System.arraycopy(total, 0, cookingTime, 0, Math.min(4, total.length));
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        net.minecraft.world.ContainerHelper.saveAllItems(tag, items);
        tag.m_128385_("CookingTimes", cookingProgress.clone());
        tag.m_128385_("CookingTotalTimes", cookingTime.clone());
    }
}
