// Stand-in for Minecraft Forge 47 (1.20.1): RegisterKeyMappingsEvent, mods add their key mappings to the controls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
    /** The mappings registered so far: only these take input. */
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public void register(KeyMapping key) {
        // Skips duplicates; Forge appends to Options.keyMappings unchecked.
        if (!REGISTERED.contains(key)) REGISTERED.add(key);
    }
}
