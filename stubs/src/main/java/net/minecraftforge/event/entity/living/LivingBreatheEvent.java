// Stand-in for Minecraft Forge 47 (1.20.1): LivingBreatheEvent, whether a living entity breathes this tick and its air change.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe;
    private int consumeAirAmount;

    /**
     * refillAirAmount is ignored here, unlike Forge, which keeps it for getRefillAirAmount and
     * setRefillAirAmount.
     */
    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) {
        super(entity);
        this.canBreathe = canBreathe;
        this.consumeAirAmount = Math.max(consumeAirAmount, 0);
    }

    public boolean canBreathe() { return canBreathe; }
    public int getConsumeAirAmount() { return consumeAirAmount; }
    public void setConsumeAirAmount(int amount) { consumeAirAmount = Math.max(amount, 0); }
}
