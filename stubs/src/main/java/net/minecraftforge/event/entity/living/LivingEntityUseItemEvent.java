// Stand-in for Minecraft Forge 47 (1.20.1): LivingEntityUseItemEvent, a living entity uses (eats, drinks, draws) an item.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;
    /**
     * The duration is stored but has no getDuration or setDuration here, unlike Forge.
     */
    private int duration;

    public LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public ItemStack getItem() { return item; }

    /** Using the item finished. */
    public static class Finish extends LivingEntityUseItemEvent {
        /**
         * This is final with no setter here, unlike Forge, where setResultStack replaces the
         * result.
         */
        private final ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
            super(entity, item, duration);
            this.result = result;
        }

        public ItemStack getResultStack() { return result; }
    }
}
