// Stand-in for Minecraft Forge 47 (1.20.1): EntityTeleportEvent, declared as the mod calls it.
package net.minecraftforge.event.entity;

public class EntityTeleportEvent extends EntityEvent {
    public static class EnderPearl extends EntityTeleportEvent {
    }
    public static class TeleportCommand extends EntityTeleportEvent {
    }
}
