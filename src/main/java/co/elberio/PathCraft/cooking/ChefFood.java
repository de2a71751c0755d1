package co.elberio.PathCraft.cooking;

import co.elberio.PathCraft.rules.ChefMarks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

/**
 * The marks a meal can carry, written into the item stack itself: the
 * cook's percentage on saturation, and whether it was made with Hearty
 * Cooking and, above that, Gourmet Cooking.
 */
public final class ChefFood {

    /** The cook's percentage on each point of saturation; absent or 0 is unmarked. */
    public static final String MARK = "pathcraft:chefs_mark";

    /** A meal made with Hearty Cooking. */
    public static final String HEARTY = "pathcraft:hearty";

    /** A hearty meal also made with Gourmet Cooking. */
    public static final String GOURMET = "pathcraft:gourmet";

    /** The cook's percentage on each point of saturation written into the stack, or 0 if unmarked. */
    public static int percent(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing tag reads as 0, and Math.max turns a negative number written by other means
        // into 0, so such a stack counts as unmarked.
        return tag == null ? 0 : Math.max(0, tag.m_128451_(MARK));
    }

    /** Whether this meal was marked as made with Hearty Cooking. */
    public static boolean hearty(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag is never hearty.
        return tag != null && tag.m_128471_(HEARTY);
    }

    /** Whether this meal was marked as made with Gourmet Cooking. */
    public static boolean gourmet(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(GOURMET);
    }

    /** Whether this stack carries a percentage or the hearty mark. */
    public static boolean marked(ItemStack stack) {
        // The gourmet mark alone does not count; mark() only ever writes it on a hearty meal.
        return percent(stack) > 0 || hearty(stack);
    }

    /** Marks this stack as cooked with the Chef's hand, without the gourmet mark; unmarked meals stay as the game made them. */
    public static void mark(ItemStack stack, int percent, boolean hearty) {
        mark(stack, percent, hearty, false);
    }

    /** Marks this stack as cooked with the Chef's hand; the gourmet mark is only written on a hearty meal. */
    public static void mark(ItemStack stack, int percent, boolean hearty, boolean gourmet) {
        // && binds tighter than ||: returns early when the first check fails, or when there is
        // neither a percentage nor the hearty mark, so nothing is written in either case.
        if (!stack.m_41614_() || percent <= 0 && !hearty) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        // Only adds keys and never removes them: a stack marked 20 and marked again with 0 and
        // hearty keeps its 20.
        if (percent > 0) {
            tag.m_128405_(MARK, percent);
        }
        if (hearty) {
            tag.m_128379_(HEARTY, true);
            // Gourmet without hearty is ignored.
            if (gourmet) {
                tag.m_128379_(GOURMET, true);
            }
        }
    }

    /** The extra saturation the stack's percentage gives this eater, or 0 if it is not food. */
    public static float extraSaturation(ItemStack stack, LivingEntity eater) {
        // Food properties come for this eater; null gives 0 without reading the percentage.
        FoodProperties food = stack.getFoodProperties(eater);
        return food == null
                ? 0.0F
                : ChefMarks.extra(food.m_38744_(), food.m_38745_(), percent(stack));
    }

    private ChefFood() {}
}
