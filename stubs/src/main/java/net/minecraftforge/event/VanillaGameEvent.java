// Stand-in for Minecraft Forge 47 (1.20.1): VanillaGameEvent, a vibration game event happens in a level.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

@net.minecraftforge.eventbus.api.Cancelable
public class VanillaGameEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level level;
    private final GameEvent vanillaEvent;
    private final Entity cause;

    /**
     * The position is dropped here; Forge keeps it for getEventPosition.
     */
    public VanillaGameEvent(Level level, GameEvent vanillaEvent, Vec3 position, Entity cause) {
        this.level = level;
        this.vanillaEvent = vanillaEvent;
        this.cause = cause;
    }

    public Level getLevel() { return level; }
    public Entity getCause() { return cause; }
    public GameEvent getVanillaEvent() { return vanillaEvent; }
}
