package co.elberio.PathCraft.alchemy;

import co.elberio.PathCraft.model.AlchemyRecipeDef;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The lab's menu: four ingredient slots, a clock, and the options as buttons
 * (vanilla's {@code clickMenuButton}, so the choice reaches the server as a
 * packet like every other container's).
 */
public final class AlchemyLabMenu extends AbstractContainerMenu {

    /** Screen size in pixels. */
    public static final int WIDTH = 240;
    public static final int HEIGHT = 234;

    private final Container container;
    private final ContainerData data;
    private final AlchemyLabBlockEntity lab;
    private final BlockPos pos;
    private final Player player;

    /** Client side: no BE yet, just the slots and receiving numbers. */
    public AlchemyLabMenu(final int id, final Inventory inv, final BlockPos pos) {
        this(id, inv, new SimpleContainer(4), new SimpleContainerData(2), null, pos);
    }

    public AlchemyLabMenu(final int id, final Inventory inv, final Container container,
            final ContainerData data, final AlchemyLabBlockEntity lab) {
        this(id, inv, container, data, lab, lab.m_58899_());
    }

    private AlchemyLabMenu(final int id, final Inventory inv, final Container container,
            final ContainerData data, final AlchemyLabBlockEntity lab, final BlockPos pos) {
        super(PathCraftAlchemy.LAB_MENU.get(), id);
        this.container = container;
        this.data = data;
        this.lab = lab;
        this.pos = pos;
        this.player = inv.f_35978_;
        // The container must have at least 4 slots.
        m_38869_(container, 4);
        for (int i = 0; i < 4; i++) {
            // The ingredient slots stack 20 pixels apart, at y 21, 41, 61 and 81.
            m_38897_(new Slot(container, i, 8, 21 + i * 20) {
                @Override
                public boolean m_5857_(final ItemStack stack) {
                    return true; // any ingredient goes anywhere
                }
            });
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Inventory indexes 9 to 35 are the main grid and become menu slots 4 to 30. The
                // hotbar below becomes 31 to 39.
                m_38897_(new Slot(inv, c + r * 9 + 9, 39 + c * 18, 152 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            m_38897_(new Slot(inv, c, 39 + c * 18, 210));
        }
        m_38884_(data);
    }

    public boolean working() {
        return data.m_6413_(0) > 0;
    }

    public int remaining() {
        return data.m_6413_(0);
    }

    public int total() {
        return data.m_6413_(1);
    }

    public Container container() {
        return container;
    }

    public BlockPos pos() {
        return pos;
    }

    public List<AlchemyLogic.Option> options() {
        return AlchemyLogic.options();
    }

    /** Option index in the low 7 bits, a bit of the recipe id's hash above it, so a
     *  click meant for a changed option list is refused. */
    public static int button(final int index, final AlchemyRecipeDef recipe) {
        // For example, index 3 with an odd hash gives 0x83. Only 8 bits are used, so the id fits
        // the one-byte click packet.
        return (index & 0x7F) | ((recipe.id().hashCode() & 1) << 7);
    }

    @Override
    public boolean m_6366_(final Player clicker, final int id) {
        if (lab == null) {
            return false;
        }
        final List<AlchemyLogic.Option> opts = options();
        final int index = id & 0x7F;
        // Both the index and the recipe's hash bit must match, or the click is dropped.
        if (index >= opts.size()
                || (opts.get(index).recipe().id().hashCode() & 1) != ((id >> 7) & 1)) {
            return false; // the recipes changed under an open screen
        }
        // Returns true even when start refuses; the refusal reason is not reported from here.
        lab.start(clicker, opts.get(index).recipe().id());
        return true;
    }

    @Override
    public ItemStack m_7648_(final Player player, final int index) {
        final Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        final ItemStack stored = slot.m_7993_();
        final ItemStack copy = stored.m_41777_();
        // Ingredients go to the player's inventory, filled from the end (the hotbar first).
        // Anything else goes into the 4 ingredient slots.
        final boolean moved = index < 4
                ? m_38903_(stored, 4, f_38839_.size(), true)
                : m_38903_(stored, 0, 4, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is set to the empty stack. Otherwise it is only marked changed.
        if (stored.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(final Player player) {
        // Client side has no BE, so it never closes on its own.
        return lab == null || Container.m_272074_(lab, player);
    }

    /** The player this menu was opened for. */
    public Player viewer() {
        return player;
    }
}
