// Stand-in for Minecraft 1.20.1: FoodData, a player's hunger: food level, saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    /** eat(nutrition, saturationModifier) */
    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    /** tick: exhaustion burns saturation then food; a full bar heals, an empty one starves. */
    public void m_38710_(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        // Unlike the game, there is no fast healing from saturation on a full bar, no
        // natural-regeneration rule and no difficulty check, so starving always stops at 10
        // health.
        if (foodLevel >= 18 && player.m_21223_() < player.m_21233_()) {
            if (++tickTimer >= 80) { player.m_5634_(1.0F); m_38703_(6.0F); tickTimer = 0; }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                if (player.m_21223_() > 10.0F) player.m_6469_(player.m_269291_().m_269264_(), 1.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int level) { foodLevel = level; }
    public boolean m_38721_() { return foodLevel < 20; }
    public float m_38722_() { return saturationLevel; }
    public void m_38717_(float s) { saturationLevel = s; }
    public float m_150380_() { return exhaustionLevel; }
    public void m_150378_(float e) { exhaustionLevel = e; }
    /** addExhaustion */
    public void m_38703_(float e) { exhaustionLevel = Math.min(exhaustionLevel + e, 40.0F); }

    public void m_38715_(CompoundTag tag) {
        if (tag.m_128441_("foodLevel")) {
            foodLevel = tag.m_128451_("foodLevel");
            saturationLevel = (float) tag.m_128459_("foodSaturationLevel");
            exhaustionLevel = (float) tag.m_128459_("foodExhaustionLevel");
        }
    }

    /**
     * Writes doubles and leaves out the tick timer, where the game writes floats and a
     * foodTickTimer key.
     */
    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", foodLevel);
        tag.m_128347_("foodSaturationLevel", saturationLevel);
        tag.m_128347_("foodExhaustionLevel", exhaustionLevel);
    }
}
