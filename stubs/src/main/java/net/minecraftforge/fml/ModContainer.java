// Stand-in for Minecraft Forge 47 (1.20.1): ModContainer, one loaded mod: its id, event bus, instance and
// extension points.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();
    Object instance;

    public ModContainer(String modId) {
        this.modId = modId;
        this.eventBus = new EventBus(modId);
    }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return eventBus; }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> s = extensionPoints.get(point);
        // A supplier returning null throws NullPointerException here; Forge gives an empty
        // Optional.
        return s == null ? Optional.empty() : Optional.of((T) s.get());
    }
}
