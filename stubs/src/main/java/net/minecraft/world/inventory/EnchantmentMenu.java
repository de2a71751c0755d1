// Stand-in for Minecraft 1.20.1 (with Forge): EnchantmentMenu, the enchanting table's item and lapis slots, its three
// level costs (after EnchantmentLevelSetEvent), their clues and the player's enchantment seed.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentMenu extends AbstractContainerMenu {
    private static final MenuType<EnchantmentMenu> TYPE = new MenuType<>((id, inv) -> new EnchantmentMenu(id, inv, ContainerLevelAccess.f_39287_));

    private final SimpleContainer enchantSlots = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            m_6199_(this);
        }
    };
    private final ContainerLevelAccess access;
    private final DataSlot enchantmentSeed = DataSlot.m_39401_();
    public final int[] f_39446_ = new int[3];
    public final int[] f_39447_ = {-1, -1, -1};
    public final int[] f_39448_ = {-1, -1, -1};

    public EnchantmentMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(TYPE, id);
        this.access = access;
        m_38897_(new Slot(enchantSlots, 0, 15, 47) {
            @Override
            public int m_6641_() {
                return 1;
            }
        });
        m_38897_(new Slot(enchantSlots, 1, 35, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(Items.f_42534_);
            }
        });
        addPlayerSlots(inventory, 8, 84);
        for (int i = 0; i < 3; i++) m_38895_(array(f_39446_, i));
        m_38895_(enchantmentSeed).m_6422_(inventory.f_35978_.m_36322_());
        for (int i = 0; i < 3; i++) m_38895_(array(f_39447_, i));
        for (int i = 0; i < 3; i++) m_38895_(array(f_39448_, i));
    }

    private static DataSlot array(int[] values, int index) {
        return new DataSlot() {
            @Override public int m_6501_() { return values[index]; }
            @Override public void m_6422_(int value) { values[index] = value; }
        };
    }

    public int m_39493_() {
        return enchantmentSeed.m_6501_();
    }

    /** Bookshelves two blocks out around the table with air between, at most 15 counting. */
    private static int bookshelves(Level level, BlockPos table) {
        // Only the plain bookshelf block counts here, and the block between must be air. Minecraft
        // with Forge adds up each block's enchanting power bonus and lets any enchantment power
        // transmitter sit between.
        ResourceLocation bookshelfId = new ResourceLocation("minecraft", "bookshelf");
        if (!ForgeRegistries.BLOCKS.containsKey(bookshelfId)) return 0;
        var bookshelf = ForgeRegistries.BLOCKS.getValue(bookshelfId);
        int power = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) != 2 && Math.abs(dz) != 2) continue;
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos at = table.m_7918_(dx, dy, dz);
                    BlockPos between = table.m_7918_(dx / 2, dy, dz / 2);
                    if (level.m_8055_(at).m_60734_() == bookshelf && level.m_8055_(between).m_60795_()) power++;
                }
            }
        }
        return Math.min(power, 15);
    }

    @Override
    public void m_6199_(Container container) {
        if (container != enchantSlots) {
            super.m_6199_(container);
            return;
        }
        ItemStack stack = container.m_8020_(0);
        if (stack.m_41619_() || !stack.m_41792_()) {
            for (int i = 0; i < 3; i++) {
                f_39446_[i] = 0;
                f_39447_[i] = -1;
                f_39448_[i] = -1;
            }
            m_38946_();
            return;
        }
        access.m_39292_((level, pos) -> {
            int power = bookshelves(level, pos);
            RandomSource random = RandomSource.m_216335_(enchantmentSeed.m_6501_());
            for (int i = 0; i < 3; i++) {
                f_39446_[i] = EnchantmentHelper.m_220287_(random, i, power, stack);
                f_39447_[i] = -1;
                f_39448_[i] = -1;
                if (f_39446_[i] < i + 1) f_39446_[i] = 0;
                EnchantmentLevelSetEvent event = new EnchantmentLevelSetEvent(level, pos, i, power, stack, f_39446_[i]);
                MinecraftForge.EVENT_BUS.post(event);
                f_39446_[i] = event.getEnchantLevel();
            }
            for (int i = 0; i < 3; i++) {
                if (f_39446_[i] <= 0) continue;
                List<EnchantmentInstance> list = enchantments(stack, i, f_39446_[i]);
                if (list.isEmpty()) continue;
                EnchantmentInstance clue = list.get(random.m_188503_(list.size()));
                f_39447_[i] = ForgeRegistries.ENCHANTMENTS.getValues().stream().toList().indexOf(clue.f_44947_);
                f_39448_[i] = clue.f_44948_;
            }
            m_38946_();
        });
    }

    private List<EnchantmentInstance> enchantments(ItemStack stack, int row, int cost) {
        RandomSource random = RandomSource.m_216335_(enchantmentSeed.m_6501_() + row);
        List<EnchantmentInstance> list = EnchantmentHelper.m_220297_(random, stack, cost, false);
        if (stack.m_150930_(Items.f_42517_) && list.size() > 1) list.remove(random.m_188503_(list.size()));
        return list;
    }

    /** Enchants with row id's offer: costs id + 1 lapis and id + 1 levels (none in creative). */
    @Override
    public boolean m_6366_(Player player, int id) {
        if (id < 0 || id >= f_39446_.length) return false;
        ItemStack stack = enchantSlots.m_8020_(0);
        ItemStack lapis = enchantSlots.m_8020_(1);
        int needed = id + 1;
        boolean creative = player.m_150110_().f_35937_;
        if ((lapis.m_41619_() || lapis.m_41613_() < needed) && !creative) return false;
        if (f_39446_[id] <= 0 || stack.m_41619_() || (player.f_36078_ < needed || player.f_36078_ < f_39446_[id]) && !creative) {
            return false;
        }
        List<EnchantmentInstance> list = enchantments(stack, id, f_39446_[id]);
        // An empty list refuses the click here; Minecraft still returns true.
        if (list.isEmpty()) return false;
        // This runs even without block access and awards no stat, advancement trigger or sound.
        // Minecraft does this work only through the menu's access and plays the enchanting sound
        // afterwards.
        player.m_7408_(stack, needed);
        ItemStack result = stack;
        if (stack.m_150930_(Items.f_42517_)) {
            result = new ItemStack(Items.f_42690_);
            if (stack.m_41783_() != null) result.m_41751_(stack.m_41783_().m_6426_());
            enchantSlots.m_6836_(0, result);
        }
        for (EnchantmentInstance e : list) {
            if (result.m_150930_(Items.f_42690_)) EnchantedBookItem.m_41153_(result, e);
            else result.m_41663_(e.f_44947_, e.f_44948_);
        }
        if (!creative) {
            lapis.m_41774_(needed);
            if (lapis.m_41619_()) enchantSlots.m_6836_(1, ItemStack.f_41583_);
        }
        enchantSlots.m_6596_();
        enchantmentSeed.m_6422_(player.m_36322_());
        m_6199_(enchantSlots);
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always true here; Minecraft checks that the block is still an enchanting table and the
        // player is within reach.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(player, index, stack -> {
            if (index < 2) return m_38903_(stack, 2, 38, true);
            else if (stack.m_150930_(Items.f_42534_)) return m_38903_(stack, 1, 2, true);
            else {
                if (f_38839_.get(0).m_6657_() || !f_38839_.get(0).m_5857_(stack)) return false;
                f_38839_.get(0).m_269060_(stack.m_41620_(1));
                return true;
            }
        }, false);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // These items come back even without block access; Minecraft returns them only through the
        // menu's access.
        for (int i = 0; i < 2; i++) {
            ItemStack stack = enchantSlots.m_8016_(i);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }
}
