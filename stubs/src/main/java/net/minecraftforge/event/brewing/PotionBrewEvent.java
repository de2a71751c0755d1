// Stand-in for Minecraft Forge 47 (1.20.1): PotionBrewEvent, a brewing stand brews (its slots: 0-2 bottles, 3 ingredient).
package net.minecraftforge.event.brewing;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public abstract class PotionBrewEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<ItemStack> stacks;

    protected PotionBrewEvent(List<ItemStack> stacks) {
        this.stacks = stacks;
    }

    public ItemStack getItem(int index) {
        return index < 0 || index >= stacks.size() ? ItemStack.f_41583_ : stacks.get(index);
    }

    public int getLength() {
        return stacks.size();
    }

    /** Brewing finished; the slots hold the results. */
    public static class Post extends PotionBrewEvent {
        public Post(List<ItemStack> stacks) {
            super(stacks);
        }
    }
}
