// Stand-in for Minecraft Forge 47 (1.20.1): RenderLevelStageEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public class RenderLevelStageEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Stage {
    }
}
