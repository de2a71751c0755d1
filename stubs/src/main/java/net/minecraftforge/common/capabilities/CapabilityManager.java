// Stand-in for Minecraft Forge 47 (1.20.1): CapabilityManager, one Capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CapabilityManager {
    private static final Map<String, Capability<?>> BY_NAME = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) BY_NAME.computeIfAbsent(token.getType(), Capability::new);
    }

    /** Makes the capability of this type known (RegisterCapabilitiesEvent). */
    static void register(Class<?> type) {
        // Nothing marks a capability as registered here, unlike in Forge's manager.
        BY_NAME.computeIfAbsent(type.getName(), Capability::new);
    }
}
