// Stand-in for Minecraft 1.20.1 (with Forge): AnvilMenu, repairs, combines and renames; the result and its level cost
// are worked out whenever an input changes (after AnvilUpdateEvent).
package net.minecraft.world.inventory;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

public class AnvilMenu extends AbstractContainerMenu {
    private static final MenuType<AnvilMenu> TYPE = new MenuType<>((id, inv) -> new AnvilMenu(id, inv, ContainerLevelAccess.f_39287_));

    private final Player player;
    /**
     * This menu does not override the close method, so these inputs stay here when it closes;
     * Minecraft's anvil hands them back to the player.
     */
    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            m_6199_(this);
        }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final DataSlot cost = DataSlot.m_39401_();
    public int f_39000_;
    private String itemName;

    public AnvilMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(TYPE, id);
        this.player = inventory.f_35978_;
        m_38897_(new Slot(inputSlots, 0, 27, 47));
        m_38897_(new Slot(inputSlots, 1, 76, 47));
        m_38897_(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_8010_(Player taker) {
                return (taker.m_150110_().f_35937_ || taker.f_36078_ >= cost.m_6501_()) && cost.m_6501_() > 0;
            }

            @Override
            public void m_142406_(Player taker, ItemStack stack) {
                // Taking the result here never damages the anvil, plays no sound and posts no
                // AnvilRepairEvent, all of which Minecraft with Forge does.
                if (!taker.m_150110_().f_35937_) taker.m_6749_(-cost.m_6501_());
                inputSlots.m_6836_(0, ItemStack.f_41583_);
                ItemStack right = inputSlots.m_8020_(1);
                if (f_39000_ > 0 && !right.m_41619_() && right.m_41613_() > f_39000_) {
                    right.m_41774_(f_39000_);
                    inputSlots.m_6836_(1, right);
                } else {
                    inputSlots.m_6836_(1, ItemStack.f_41583_);
                }
                cost.m_6422_(0);
            }
        });
        addPlayerSlots(inventory, 8, 84);
        m_38895_(cost);
    }

    public int m_39028_() {
        return cost.m_6501_();
    }

    public boolean m_39020_(String name) {
        // This stub takes any name, even an unchanged one, and always returns true. Minecraft
        // filters the name, refuses one longer than 50 characters or one equal to the current
        // name, and returns false without working out a new result.
        this.itemName = name;
        if (m_38853_(2).m_6657_()) {
            ItemStack out = m_38853_(2).m_7993_();
            if (name == null || name.isBlank()) out.m_41787_();
            else out.m_41714_(Component.m_237113_(name));
        }
        m_6640_();
        return true;
    }

    @Override
    public void m_6199_(net.minecraft.world.Container container) {
        super.m_6199_(container);
        if (container == inputSlots) m_6640_();
    }

    private static int repairCost(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128425_("RepairCost", 3) ? stack.m_41783_().m_128451_("RepairCost") : 0;
    }

    private void noResult() {
        resultSlots.m_6836_(0, ItemStack.f_41583_);
        cost.m_6422_(0);
    }

    /** Works out the result of the two inputs, as vanilla does. */
    public void m_6640_() {
        ItemStack left = inputSlots.m_8020_(0);
        cost.m_6422_(1);
        int levels = 0;
        int renameCost = 0;
        if (left.m_41619_()) {
            noResult();
            return;
        }
        ItemStack out = left.m_41777_();
        ItemStack right = inputSlots.m_8020_(1);
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(out);
        int base = repairCost(left) + (right.m_41619_() ? 0 : repairCost(right));
        f_39000_ = 0;
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, itemName, base, player);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getOutput() != null && !event.getOutput().m_41619_()) {
            resultSlots.m_6836_(0, event.getOutput());
            cost.m_6422_(event.getCost());
            f_39000_ = event.getMaterialCost();
            return;
        }
        boolean book = false;
        if (!right.m_41619_()) {
            book = right.m_150930_(Items.f_42690_) && !EnchantmentHelper.m_44831_(right).isEmpty();
            if (out.m_41763_() && out.m_41720_().m_6832_(left, right)) {
                int repair = Math.min(out.m_41773_(), out.m_41776_() / 4);
                if (repair <= 0) {
                    noResult();
                    return;
                }
                int used;
                for (used = 0; repair > 0 && used < right.m_41613_(); used++) {
                    out.m_41721_(out.m_41773_() - repair);
                    levels++;
                    repair = Math.min(out.m_41773_(), out.m_41776_() / 4);
                }
                f_39000_ = used;
            } else {
                if (!book && (!out.m_150930_(right.m_41720_()) || !out.m_41763_())) {
                    noResult();
                    return;
                }
                if (out.m_41763_() && !book) {
                    int durability = left.m_41776_() - left.m_41773_() + right.m_41776_() - right.m_41773_() + out.m_41776_() * 12 / 100;
                    int damage = Math.max(0, out.m_41776_() - durability);
                    if (damage < out.m_41773_()) {
                        out.m_41721_(damage);
                        levels += 2;
                    }
                }
                boolean applied = false;
                boolean refused = false;
                for (Map.Entry<Enchantment, Integer> e : EnchantmentHelper.m_44831_(right).entrySet()) {
                    Enchantment enchantment = e.getKey();
                    int had = enchantments.getOrDefault(enchantment, 0);
                    int level = had == e.getValue() ? had + 1 : Math.max(e.getValue(), had);
                    boolean fits = enchantment.m_6081_(left) || player.m_150110_().f_35937_ || left.m_150930_(Items.f_42690_);
                    for (Enchantment other : enchantments.keySet()) {
                        if (other != enchantment && !enchantment.m_44695_(other)) {
                            fits = false;
                            levels++;
                        }
                    }
                    if (!fits) {
                        refused = true;
                        continue;
                    }
                    applied = true;
                    enchantments.put(enchantment, Math.min(level, enchantment.m_6586_()));
                    int weight = switch (enchantment.m_44699_()) {
                        case COMMON -> 1;
                        case UNCOMMON -> 2;
                        case RARE -> 4;
                        case VERY_RARE -> 8;
                    };
                    if (book) weight = Math.max(1, weight / 2);
                    levels += weight * Math.min(level, enchantment.m_6586_());
                    if (left.m_41613_() > 1) levels = 40;
                }
                if (refused && !applied) {
                    noResult();
                    return;
                }
            }
        }
        if (itemName != null && !itemName.isBlank()) {
            if (!itemName.equals(left.m_41786_().getString())) {
                renameCost = 1;
                levels += renameCost;
                out.m_41714_(Component.m_237113_(itemName));
            }
        } else if (left.m_41788_()) {
            renameCost = 1;
            levels += renameCost;
            out.m_41787_();
        }
        cost.m_6422_(base + levels);
        if (levels <= 0) out = ItemStack.f_41583_;
        if (renameCost == levels && renameCost > 0 && cost.m_6501_() >= 40) cost.m_6422_(39);
        if (cost.m_6501_() >= 40 && !player.m_150110_().f_35937_) out = ItemStack.f_41583_;
        if (!out.m_41619_()) {
            int repairCost = Math.max(repairCost(out), right.m_41619_() ? 0 : repairCost(right));
            if (renameCost != levels || renameCost == 0) repairCost = repairCost * 2 + 1;
            out.m_41784_().m_128405_("RepairCost", repairCost);
            EnchantmentHelper.m_44865_(enchantments, out);
        }
        resultSlots.m_6836_(0, out);
        m_38946_();
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always true here; Minecraft checks that the block is still an anvil and the player is
        // within reach.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(player, index, stack -> index < 3 ? m_38903_(stack, 3, 39, index == 2) : m_38903_(stack, 0, 2, false), index == 2);
    }
}
