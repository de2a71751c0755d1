// Stand-in for Minecraft Forge 47 (1.20.1): AdvancementEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.player;

public class AdvancementEvent extends PlayerEvent {
    public static class AdvancementEarnEvent extends AdvancementEvent {
    }
}
