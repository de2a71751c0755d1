// Stand-in for Minecraft 1.20.1: MerchantMenu, two payment slots and the result of the chosen offer.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private static final MenuType<MerchantMenu> TYPE = new MenuType<>((id, inv) -> new MerchantMenu(id, inv, MerchantOffers::new));

    private final Merchant trader;
    private final SimpleContainer tradeContainer = new SimpleContainer(3);

    public MerchantMenu(int id, Inventory inventory, Merchant trader) {
        super(TYPE, id);
        this.trader = trader;
        m_38897_(new Slot(tradeContainer, 0, 136, 37));
        m_38897_(new Slot(tradeContainer, 1, 162, 37));
        // Never filled and never pays out in this stub, unlike vanilla, which shows the chosen
        // offer here.
        m_38897_(new Slot(tradeContainer, 2, 220, 37) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        addPlayerSlots(inventory, 108, 84);
    }

    public MerchantOffers m_40075_() {
        return trader.m_6616_();
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always true here, unlike vanilla, which checks the trader's current trading player.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(player, index, stack -> index < 3 ? m_38903_(stack, 3, 39, true) : m_38903_(stack, 0, 2, false), false);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < 2; i++) {
            ItemStack stack = tradeContainer.m_8016_(i);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }
}
