// Stand-in for Minecraft Forge 47 (1.20.1): AnimalTameEvent, a player is about to tame an animal (cancel to prevent).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;

@net.minecraftforge.eventbus.api.Cancelable
public class AnimalTameEvent extends LivingEvent {

    /**
     * The tamer argument is dropped here, unlike Forge, whose getTamer returns it.
     */
    public AnimalTameEvent(Animal animal, Player tamer) {
        super(animal);
    }
}
