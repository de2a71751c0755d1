// Stand-in for Minecraft Forge 47 (1.20.1): LivingExperienceDropEvent, the experience a dying living entity drops.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

@net.minecraftforge.eventbus.api.Cancelable
public class LivingExperienceDropEvent extends LivingEvent {
    /**
     * The player and experience arguments are dropped here, unlike Forge, which exposes them and
     * lets listeners set the dropped experience.
     */
    public LivingExperienceDropEvent(LivingEntity entity, Player attackingPlayer, int originalExperience) {
        super(entity);
    }
}
