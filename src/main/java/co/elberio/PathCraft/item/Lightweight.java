package co.elberio.PathCraft.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/** An NBT marker flagging an armor stack as lightweight. */
public final class Lightweight {

    /**
     * Renaming this key unmarks every stack already flagged.
     */
    public static final String TAG = "pathcraft:lightweight";

    private Lightweight() {}

    public static boolean is(ItemStack stack) {
        // Empty or untagged stacks are never lightweight.
        return !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_(TAG);
    }

    public static void mark(ItemStack stack) {
        stack.m_41784_().m_128379_(TAG, true);
    }

    /** Whether the stack is an armor piece the marker applies to. */
    public static boolean fits(ItemStack stack) {
        // Only the item kind is checked; a stack that is already marked still fits.
        return stack.m_41720_() instanceof ArmorItem;
    }

    public static void clear(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        tag.m_128473_(TAG);
        // Removing the emptied tag leaves the stack untagged, as a fresh item is.
        if (tag.m_128456_()) stack.m_41751_(null);
    }
}
