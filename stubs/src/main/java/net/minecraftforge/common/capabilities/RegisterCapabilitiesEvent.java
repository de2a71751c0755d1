// Stand-in for Minecraft Forge 47 (1.20.1): RegisterCapabilitiesEvent, mod-bus event registering capability types.
package net.minecraftforge.common.capabilities;

public class RegisterCapabilitiesEvent extends net.minecraftforge.eventbus.api.Event {
    public <T> void register(Class<T> type) {
        CapabilityManager.register(type);
    }
}
