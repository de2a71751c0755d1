// Stand-in for Minecraft Forge 47 (1.20.1): ExplosionEvent, declared as the mod calls it.
package net.minecraftforge.event.level;

public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Detonate extends ExplosionEvent {
    }
}
