package co.elberio.PathCraft.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The screen. Four slots down the left and a column of buttons, one per thing
 * the item in the forge can have done to it.
 */
public final class ArcaneForgeMenu extends AbstractContainerMenu {

	public static final int WIDTH = 240;

	public static final int HEIGHT = 234;

	/** Where each forge slot sits. */
	private static final int[][] SLOT_AT = {{8, 21}, {8, 41}, {8, 61}, {8, 81}};

	private final Container container;

	private final ContainerData data;

	/** Null on the client; {@link #pos} is what it knows instead. */
	private final ArcaneForgeBlockEntity forge;

	private final BlockPos pos;

	private final Player player;

	/** Client side. */
	public ArcaneForgeMenu(int id, Inventory inventory, BlockPos pos) {
		// Sizes must match the server side: 4 slots, and 2 data values as in the block entity's
		// data.
		this(id, inventory, new SimpleContainer(ArcaneForgeBlockEntity.REAGENT + 1),
				new SimpleContainerData(2), null, pos);
	}

	/** Server side: the block entity's own container and data. */
	public ArcaneForgeMenu(int id, Inventory inventory, Container container,
			ContainerData data, ArcaneForgeBlockEntity forge) {
		this(id, inventory, container, data, forge, forge.m_58899_());
	}

	private ArcaneForgeMenu(int id, Inventory inventory, Container container,
			ContainerData data, ArcaneForgeBlockEntity forge, BlockPos pos) {
		super(PathCraftForge.FORGE_MENU.get(), id);
		this.container = container;
		this.data = data;
		this.forge = forge;
		this.pos = pos;
		this.player = inventory.f_35978_;

		m_38869_(container, ArcaneForgeBlockEntity.REAGENT + 1);

		m_38897_(new ForgeSlot(container, ArcaneForgeBlockEntity.ITEM, SLOT_AT[0][0], SLOT_AT[0][1], true));
		m_38897_(new ForgeSlot(container, ArcaneForgeBlockEntity.SOURCE, SLOT_AT[1][0], SLOT_AT[1][1], false));
		m_38897_(new ForgeSlot(container, ArcaneForgeBlockEntity.LAPIS, SLOT_AT[2][0], SLOT_AT[2][1], false));
		m_38897_(new ForgeSlot(container, ArcaneForgeBlockEntity.REAGENT, SLOT_AT[3][0], SLOT_AT[3][1], false));

		// Player inventory along the bottom, hotbar last.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Inventory indices 9 to 35 fill three rows at y 152, 170 and 188. The hotbar uses
				// 0 to 8 at y 210.
				m_38897_(new Slot(inventory, col + row * 9 + 9, 39 + col * 18, HEIGHT - 82 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			m_38897_(new Slot(inventory, col, 39 + col * 18, HEIGHT - 24));
		}

		// Synced to the client, so working() and the timer shown follow the server.
		m_38884_(data);
	}

	// -------------------------------------------------------------- slots

	/** Checks what each slot takes, and locks the item while it's being worked on. */
	private final class ForgeSlot extends Slot {

		private final boolean item;

		ForgeSlot(Container container, int index, int x, int y, boolean item) {
			super(container, index, x, y);
			this.item = item;
		}

		@Override
		public boolean m_5857_(ItemStack stack) {
			// While a job runs, nothing can be put in the item slot.
			if (ArcaneForgeMenu.this.working() && item) return false;
			return switch (m_150661_()) {
				case ArcaneForgeBlockEntity.SOURCE -> stack.m_41720_() instanceof EnchantedBookItem;
				case ArcaneForgeBlockEntity.LAPIS -> stack.m_150930_(Items.f_42534_);
				case ArcaneForgeBlockEntity.REAGENT -> ForgeLogic.isReagent(stack, 1);
				default -> true;
			};
		}

		@Override
		public boolean m_8010_(Player player) {
			// While a job runs, the item cannot be taken out either.
			return !item || !ArcaneForgeMenu.this.working();
		}
	}

	// -------------------------------------------------------------- state

	public boolean working() {
		// The client only sees the timer, so it counts as working while remaining is above 0.
		return data.m_6413_(0) > 0;
	}

	public int remaining() {
		return data.m_6413_(0);
	}

	public int total() {
		return data.m_6413_(1);
	}

	public BlockPos pos() {
		return pos;
	}

	public ItemStack item() {
		return container.m_8020_(ArcaneForgeBlockEntity.ITEM);
	}

	public ItemStack source() {
		return container.m_8020_(ArcaneForgeBlockEntity.SOURCE);
	}

	public ItemStack lapis() {
		return container.m_8020_(ArcaneForgeBlockEntity.LAPIS);
	}

	public ItemStack reagent() {
		return container.m_8020_(ArcaneForgeBlockEntity.REAGENT);
	}

	public List<ForgeOption> options() {
		return ForgeLogic.options(player, item(), source());
	}

	// -------------------------------------------------------------- buttons

	/** Buttons are addressed by position, with the id's fingerprint riding along.
	 * A menu rebuilt under the click must not file a click on one option under another. */
	public static int button(int index, ForgeOption option) {
		// The index keeps 7 bits and the hash 1, so the id fits the one-byte click packet. Index 2
		// with an odd hash gives 0x82. Two ids can share a fingerprint.
		return (index & 0x7F) | ((option.id().hashCode() & 1) << 7);
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		// Clicks are handled only on the server, where the menu has a block entity.
		if (forge == null || !(player instanceof ServerPlayer server)) return false;
		List<ForgeOption> options = options();
		int index = id & 0x7F;
		if (index >= options.size()) return false;
		// A fingerprint that does not match turns the click down, so a stale click does nothing.
		if ((options.get(index).id().hashCode() & 1) != (id >> 7 & 1)) return false;
		// The refusal is not passed back, and the click is reported handled even when the forge
		// refuses.
		forge.start(server, options.get(index).id());
		return true;
	}

	// -------------------------------------------------------------- misc

	@Override
	public ItemStack m_7648_(Player player, int index) {
		Slot slot = f_38839_.get(index);
		if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
		ItemStack stack = slot.m_7993_();
		ItemStack before = stack.m_41777_();

		// Forge slots move into the player inventory, filling from its end first.
		if (index < ArcaneForgeBlockEntity.REAGENT + 1) {
			if (!m_38903_(stack, ArcaneForgeBlockEntity.REAGENT + 1, f_38839_.size(), true)) return ItemStack.f_41583_;
		} else {
			boolean moved = false;
			// From the reagent slot down to the item slot; the item slot is only
			// filled when empty, never stacked onto.
			for (int target = ArcaneForgeBlockEntity.REAGENT; target >= 0 && !moved; target--) {
				Slot into = f_38839_.get(target);
				// An empty slot that accepts the stack takes it. An occupied slot is merged into
				// only if it accepts the stack and is not the item slot.
				moved = !into.m_6657_() && into.m_5857_(stack)
						? m_38903_(stack, target, target + 1, false)
						: target != ArcaneForgeBlockEntity.ITEM
								&& into.m_5857_(stack)
								&& m_38903_(stack, target, target + 1, false);
			}
			if (!moved) return ItemStack.f_41583_;
		}
		// An emptied slot is cleared; otherwise the slot is marked changed.
		if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
		else slot.m_6654_();
		// Returns the copy made before the move.
		return before;
	}

	@Override
	public boolean m_6875_(Player player) {
		// Client-side construction has no block entity behind it to be checked.
		return forge == null || Container.m_272074_(forge, player);
	}
}
