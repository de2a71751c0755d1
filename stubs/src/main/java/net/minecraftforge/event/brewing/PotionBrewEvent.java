// Stand-in for Minecraft Forge 47 (1.20.1): PotionBrewEvent, declared as the mod calls it.
package net.minecraftforge.event.brewing;

public abstract class PotionBrewEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Post extends PotionBrewEvent {
    }
}
