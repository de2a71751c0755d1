package co.elberio.PathCraft.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The item's enhancement bonus: one number, one column in the arcane capacity sum.
 */
public final class Enhancement {

    public static final String TAG = "pathcraft:enhancement";

    /** The bonus written on the stack. 0 when none is written. */
    public static int of(ItemStack stack) {
        // The clamp also applies on read, so a stored value outside the rules' range still comes
        // back within it.
        return stack.m_41619_() || !stack.m_41782_()
            ? 0 : co.elberio.PathCraft.rules.Enhancement.clamp(stack.m_41783_().m_128451_(TAG));
    }

    public static void set(ItemStack stack, int bonus) {
        int held = co.elberio.PathCraft.rules.Enhancement.clamp(bonus);
        // Only a positive bonus is ever stored.
        if (held > 0) {
            stack.m_41784_().m_128405_(TAG, held);
            return;
        }
        // Back to mundane: the tag leaves with the value it carried, so "+0"
        // is exactly the untouched item rather than a value that lies in wait.
        CompoundTag tag = stack.m_41783_();
        // No tag means there is no bonus to remove.
        if (tag != null) {
            tag.m_128473_(TAG);
            if (tag.m_128456_()) stack.m_41751_(null);
        }
    }

    /** Whether the bonus belongs on this kind of item at all. */
    public static boolean fits(ItemStack stack) {
        return Masterwork.isWeapon(stack)
            || Masterwork.isArmor(stack)
            || Masterwork.isShield(stack);
    }

    private Enhancement() {}
}
