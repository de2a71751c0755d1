// Stand-in for Minecraft Forge 47 (1.20.1): IEventBus, register listeners and post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * Lacks Forge's unregister, addGenericListener and shutdown.
 */
public interface IEventBus {
    /** An object's non-static, or a Class's static, {@code @SubscribeEvent} methods. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Runs the listeners; true when the event was canceled. */
    boolean post(Event event);
}
