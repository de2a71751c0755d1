// Stand-in for Minecraft 1.20.1: Inventory, a player's 36 main slots (0-8 the hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public int m_36050_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    private boolean hasRoomFor(ItemStack here, ItemStack stack) {
        return !here.m_41619_() && ItemStack.m_150942_(here, stack) && here.m_41753_()
                && here.m_41613_() < here.m_41741_() && here.m_41613_() < m_6893_();
    }

    private int slotWithRoom(ItemStack stack) {
        if (hasRoomFor(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRoomFor(m_8020_(40), stack)) return 40;
        for (int i = 0; i < f_35974_.size(); i++) if (hasRoomFor(f_35974_.get(i), stack)) return i;
        return -1;
    }

    /** Moves as much as fits into one slot; returns how many are left. */
    private int addResource(ItemStack stack) {
        int slot = slotWithRoom(stack);
        if (slot == -1) slot = m_36050_();
        if (slot == -1) return stack.m_41613_();
        ItemStack here = m_8020_(slot);
        if (here.m_41619_()) {
            here = stack.m_255036_(1);
            here.m_41764_(0);
            m_6836_(slot, here);
        }
        int move = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()) - here.m_41613_());
        if (move <= 0) return stack.m_41613_();
        here.m_41769_(move);
        return stack.m_41613_() - move;
    }

    /** Adds the stack (shrinking it by what went in); true when anything went in. In creative all of it counts. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        boolean creative = f_35978_ != null && f_35978_.m_150110_().f_35937_;
        if (stack.m_41768_()) {
            int slot = m_36050_();
            if (slot >= 0) {
                // The stack gets no pop time here, unlike Minecraft, which sets it to 5; stacks
                // merged by addResource get none either.
                f_35974_.set(slot, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
            if (creative) {
                stack.m_41764_(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.m_41613_();
            stack.m_41764_(addResource(stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        if (creative && stack.m_41613_() == before) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before || stack.m_41619_();
    }

    /** Counts (max 0) or removes up to max (max < 0: all) matching items here, in the craft slots and the carried stack. */
    public int m_36022_(Predicate<ItemStack> test, int max, Container craftSlots) {
        boolean count = max == 0;
        int done = clearOrCount(this, test, max, count);
        done += clearOrCount(craftSlots, test, max - done, count);
        ItemStack carried = f_35978_.f_36096_.m_142621_();
        done += clearOrCount(carried, test, max - done, count);
        if (carried.m_41619_()) f_35978_.f_36096_.m_142503_(ItemStack.f_41583_);
        return done;
    }

    private static int clearOrCount(Container container, Predicate<ItemStack> test, int max, boolean count) {
        int done = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            int n = clearOrCount(stack, test, max - done, count);
            if (n > 0 && !count && stack.m_41619_()) container.m_6836_(i, ItemStack.f_41583_);
            done += n;
        }
        return done;
    }

    private static int clearOrCount(ItemStack stack, Predicate<ItemStack> test, int max, boolean count) {
        if (stack.m_41619_() || !test.test(stack)) return 0;
        int n = max < 0 ? stack.m_41613_() : Math.min(max, stack.m_41613_());
        if (!count) stack.m_41774_(n);
        return n;
    }

    /** tick: each stack held here gets its item's inventory tick (its index in its part; selected: the held hotbar slot). */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                // Selected is true only for the held slot of the main list here, whereas Minecraft
                // passes index equals selected for every part, so an armour or offhand stack with
                // that index also gets true.
                if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, f_35978_.level(), f_35978_, i, list == f_35974_ && i == f_35977_);
            }
    }

    /** Main slots as Slot 0-35, armour as 100-103, the offhand as 150. */
    public ListTag m_36026_(ListTag out) {
        int[] base = {0, 100, 150};
        for (int c = 0; c < compartments.size(); c++) {
            NonNullList<ItemStack> list = compartments.get(c);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).m_41619_()) continue;
                CompoundTag tag = new CompoundTag();
                tag.m_128344_("Slot", (byte) (base[c] + i));
                list.get(i).m_41739_(tag);
                out.add(tag);
            }
        }
        return out;
    }

    public void m_36035_(ListTag in) {
        m_6211_();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag tag = in.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
        }
    }

    // Container: 0-35 main, 36-39 armour, 40 offhand.

    private NonNullList<ItemStack> compartment(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private int index(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return -1;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(slot);
        return list == null ? ItemStack.f_41583_ : list.get(index(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41620_(count);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(slot);
        if (list == null) return ItemStack.f_41583_;
        ItemStack stack = list.get(index(slot));
        list.set(index(slot), ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(slot);
        if (list != null) list.set(index(slot), stack);
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0;
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }
}
