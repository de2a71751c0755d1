package co.elberio.PathCraft.item;

import co.elberio.PathCraft.combat.WeaponService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

/** An NBT marker flagging a tool, armor, shield or weapon stack as masterwork. */
public final class Masterwork {

    /** Kinds of masterwork gear. */
    public enum Kind { WEAPON, ARMOR, TOOL }

    /**
     * Renaming this key unmarks every stack already flagged.
     */
    public static final String TAG = "pathcraft:masterwork";

    private Masterwork() {}

    public static boolean is(ItemStack stack) {
        // Empty or untagged stacks are never masterwork.
        return !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_(TAG);
    }

    public static void mark(ItemStack stack) {
        stack.m_41784_().m_128379_(TAG, true);
    }

    public static void clear(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        tag.m_128473_(TAG);
        // Removing the emptied tag leaves the stack untagged, as a fresh item is.
        if (tag.m_128456_()) stack.m_41751_(null);
    }

    public static boolean isTool(ItemStack stack) {
        return stack.m_41720_() instanceof DiggerItem;
    }

    public static boolean isArmor(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem;
    }

    /** A weapon, as WeaponService judges it. */
    public static boolean isWeapon(ItemStack stack) {
        // ItemAbilities.fits uses this for the "weapon" kind, so changing it also changes which
        // stacks accept weapon abilities.
        return WeaponService.isWeapon(stack);
    }

    /** A shield. */
    public static boolean isShield(ItemStack stack) {
        return stack.m_41720_() instanceof ShieldItem;
    }

    /** Whether the stack is any kind that can carry the marker. */
    public static boolean fits(ItemStack stack) {
        // Matching any one kind is enough; a stack matching several is still marked only once.
        return isTool(stack) || isArmor(stack) || isWeapon(stack) || isShield(stack);
    }
}
