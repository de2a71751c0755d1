package co.elberio.PathCraft.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The portable space. One 27-slot container opened on a bag, persisted into its
 * stack as {@code BagItems}, accepting anything except another bag of holding or
 * handy haversack.
 *
 * <p>The container writes itself back only after its contents have loaded; a
 * {@code setChanged} during the copy-in would write the bag empty over itself.
 */
public final class BagContainer extends SimpleContainer {

    private final ItemStack bag;
    /**
     * Starts true and is cleared only after the read below. Until then m_6596_ skips the
     * write-back.
     */
    private boolean loading = true;

    public BagContainer(ItemStack bag) {
        super(27);
        this.bag = bag;

        CompoundTag tag = bag.m_41783_();
        // 9 is the list tag type, 10 the compound tag type.
        if (tag != null && tag.m_128425_("BagItems", 9)) {
            // A bag with no list yet opens as 27 empty slots.
            SlotNbt.read(this, tag.m_128437_("BagItems", 10));
        }
        loading = false;
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        if (!loading) {
            // The whole contents are rewritten on every change, into the bag stack given at
            // construction.
            bag.m_41784_().m_128365_("BagItems", SlotNbt.write(this));
        }
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Bags can't be put inside one another.
        return !(stack.m_41720_() instanceof WondrousTool tool)
            || !(tool.kind() == WondrousTool.Kind.BAG_OF_HOLDING
                || tool.kind() == WondrousTool.Kind.HANDY_HAVERSACK);
    }

    @Override
    public boolean m_6542_(Player player) {
        // True for every player in every state.
        return true;
    }
}
