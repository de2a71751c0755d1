package co.elberio.PathCraft.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Saves and loads a container's non-empty slots as a list of item tags, each carrying its
 * slot index in a {@code Slot} byte.
 */
public final class SlotNbt {

	public static ListTag write(Container container) {
		ListTag list = new ListTag();
		for (int i = 0; i < container.m_6643_(); i++) {
			ItemStack stack = container.m_8020_(i);
			if (stack.m_41619_()) continue;
			CompoundTag tag = new CompoundTag();
			// The index is saved as a byte. 128..255 come back negative and are restored by the &
			// 0xFF on read.
			tag.m_128344_("Slot", (byte) i);
			stack.m_41739_(tag);
			list.add(tag);
		}
		return list;
	}

	public static void read(Container container, ListTag list) {
		for (int i = 0; i < container.m_6643_(); i++) {
			// Every slot is emptied first, so slots missing from the list end up empty.
			container.m_6836_(i, ItemStack.f_41583_);
		}
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.m_128728_(i);
			int slot = tag.m_128445_("Slot") & 0xFF;
			// Entries whose slot is past this container's size are dropped.
			if (slot < container.m_6643_()) {
				container.m_6836_(slot, ItemStack.m_41712_(tag));
			}
		}
	}

	private SlotNbt() {}
}
