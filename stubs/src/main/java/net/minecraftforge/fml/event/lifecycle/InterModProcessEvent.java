// Stand-in for Minecraft Forge 47 (1.20.1): InterModProcessEvent, mod-bus loading step: a mod reads the
// inter-mod messages sent to it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraftforge.fml.InterModComms;

public class InterModProcessEvent extends ParallelDispatchEvent {
    private final String modId;

    public InterModProcessEvent(String modId) {
        this.modId = modId;
    }

    /** The messages sent to this mod (each message is handed out once). */
    public Stream<InterModComms.IMCMessage> getIMCStream() {
        return InterModComms.getMessages(modId);
    }

    public Stream<InterModComms.IMCMessage> getIMCStream(Predicate<String> methodFilter) {
        return InterModComms.getMessages(modId, methodFilter);
    }
}
